/*
 * Shows the list of AML rules. onCreateView sets up the list, its adapter, the refresh layout and
 * the toolbar, then sends the first GetAMLEventsRequest. The static AMLRequestListener takes the
 * rules list from the result bundle and passes it to fillRulesAdapter. That method either fills
 * the adapter and shows content or shows the empty state. onRefresh sends the same request again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAMLEventsRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.AMLAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class AMLFragment extends DataDroidFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	public AMLAdapter amlAdapter;

	public ViewState viewState;

	public SwipeRefreshLayout swipeLayout;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_aml, container, false);
		// The view state is built on the inflated root before any request is sent, because
		// fillRulesAdapter later switches it between content and empty.
		viewState = new ViewState(mainView, savedInstanceState, true, R.drawable.empty_accounts);
		RecyclerView listView = mainView.findViewById(R.id.content);
		listView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(),
				-1, R.drawable.divider_white));
		amlAdapter = new AMLAdapter(new AMLFragmentInfoClickListener(this));
		listView.setAdapter(amlAdapter);
		swipeLayout = mainView.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setRefreshing(false);
		// Pull-to-refresh starts disabled, so the gesture cannot trigger onRefresh even though the
		// listener is wired.
		swipeLayout.setEnabled(false);
		UiUtils.setColorSchemeResources(swipeLayout);
		final Toolbar toolbar = mainView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener($ -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyInsets(listView, false, true, false);
		setRequest();
		return mainView;
	}

	@Override
	public void onRefresh() {
		setRequest();
	}

	public final void setRequest() {
		Request request = new GetAMLEventsRequest();
		// Each call builds a new request and listener, and each one is added to the inherited
		// requestList, from onCreateView and from onRefresh alike.
		request.listener = new AMLRequestListener(this, swipeLayout);
		mRequestManager.execute(request);
		requestList.add(request);
	}

	public static class AMLRequestListener
			extends InsteadOfContentRequestListener<AMLFragment> {

		public AMLRequestListener(AMLFragment fragment, SwipeRefreshLayout layout) {
			super(fragment, layout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// A result that arrives after the fragment has left its activity is dropped, so
			// neither the adapter nor the view state is touched on a detached fragment.
			if (fragment.getActivity() == null) return;
			ArrayList rules = bundle.getParcelableArrayList("json/scoring/getRules");
			fragment.fillRulesAdapter(rules);
		}
	}

	private void fillRulesAdapter(@Nullable ArrayList rules) {
		// A null list and an empty list both show the aml_empty text. Only a list with at least
		// one rule replaces the adapter's rules and redraws it.
		if (rules != null && rules.size() > 0) {
			amlAdapter.rules = rules;
			amlAdapter.notifyDataSetChanged();
			viewState.setContentShow();
		} else {
			viewState.setEmptyShow(R.string.aml_empty);
		}
	}
}
