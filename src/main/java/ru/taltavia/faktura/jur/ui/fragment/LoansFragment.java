/*
 * Lists the user's loans with pull-to-refresh and a toolbar menu for free documents. onViewCreated
 * either restores loans and freeDocId from the instance state or calls setRequest. setRequest
 * sends the loan list request and, when allowed, a request for the free-document type id. Both
 * listeners write into the fragment and call setData, which sets the adapter, picks the content or
 * empty state and updates menu visibility. Tapping a loan opens LoanPopupFragment, while the menu
 * opens the free-document form or group.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetLoansFreeDocIdRequest;
import ru.taltavia.faktura.jur.api.network.request.GetLoansRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.LoansAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class LoansFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
		LoansAdapter.ClickListener {
	public Toolbar toolbar;
	public ViewState viewState;
	public ArrayList<Loan> loans;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeLayout;
	/**
	 * Null until the free-document answer arrives; only a positive value enables the create
	 * action.
	 */
	public Long freeDocId;
	
	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_loans, container, false);
		viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_loans);
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);

		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> {
			getActivity().onBackPressed();
		});

		// Without the view right the whole menu is cleared, which is why setData looks items up
		// before changing them.
		if (!BanksHelper.isCanViewFreeDoc()) {
			toolbar.getMenu().clear();
		}

		recyclerView = (RecyclerView) root.findViewById(R.id.content);
		recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(),
				-1, R.drawable.divider_big));

		AppUtils.applyTopInset(toolbar);
		AppUtils.applyBottomInset(recyclerView);

		swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		UiUtils.setColorSchemeResources(swipeLayout);

		return root;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create:
				// The tap is consumed even when no id is known yet, so nothing opens and the event
				// does not reach super.
				if (freeDocId != null && freeDocId > 0) {
					androidx.fragment.app.Fragment fragment = FreeDocFormFragment.newInstance(freeDocId, getString(R.string.free_doc_new_title));
					innerClick(fragment);
				}
				return true;
			case R.id.action_free_docs:
				FreeDocGroupFragment fragment = new FreeDocGroupFragment();
				Bundle args = new Bundle();
				args.putString("PARTITION_KEY", "jur.credit");
				fragment.setArguments(args);
				fragment.setPageNameExtra("credit-freedoc-page", null);
				innerClick(fragment);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Opens the popup of the tapped loan. */
	@Override
	public void onLoanClick(Loan data) {
		LoanPopupFragment popupFragment = new LoanPopupFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("loan_key", data);
		popupFragment.setArguments(bundle);
		popupClick(popupFragment);
	}

	@Override
	public void onRefresh() {
		// requestList is emptied before new requests are sent, since setData does nothing while it
		// holds entries.
		requestList.clear();
		setRequest();
	}

	@Override
	public void addProgress() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (loans != null) {
			outState.putParcelableArrayList("json/loan/getList", loans);
		}
		if (freeDocId != null) {
			outState.putLong("json/loan/getProductList", freeDocId);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			loans = savedInstanceState.getParcelableArrayList("json/loan/getList");
			// getLong returns 0 when the key is absent, so a fragment saved before the id arrived
			// restores 0, which the > 0 checks treat like no id.
			freeDocId = savedInstanceState.getLong("json/loan/getProductList");
		}

		// Only a missing list triggers a request; a restored empty list is shown as is.
		if (loans == null) {
			setRequest();
		} else {
			setData();
		}
	}

	public void setData() {
		// Nothing is drawn while requestList still has entries, so a single answer does not build
		// the list on its own.
		if (!requestList.isEmpty()) {
			return;
		}
		recyclerView.setAdapter(new LoansAdapter(this, loans));
		// The adapter is replaced before the check, so a null or empty list still swaps out the
		// previous one and then shows the no_loans message.
		if (loans == null || loans.size() == 0) {
			viewState.setEmptyShow(R.string.no_loans);
		} else {
			viewState.setContentShow();
		}
		if (toolbar == null || viewState == null) {
			return;
		}
		// menu items are updated only while no progress is shown
		View progress = viewState.progress;
		if (progress != null && progress.getVisibility() == View.VISIBLE) {
			return;
		}
		Menu menu = toolbar.getMenu();
		// Items can be missing after the menu was cleared in onCreateView, so each is looked up
		// before use.
		if (menu.findItem(R.id.action_create) != null) {
			menu.findItem(R.id.action_create).setVisible(freeDocId != null && freeDocId > 0);
		}
		if (menu.findItem(R.id.action_free_docs) != null) {
			menu.findItem(R.id.action_free_docs).setVisible(true);
		}
	}

	public final void setRequest() {
		Request request = new GetLoansRequest();
		request.listener = new LoansRequestListener(this, swipeLayout);
		sendRequest(request);

		// The id request is sent only with the create right; without it, freeDocId keeps its
		// current or restored value.
		if (BanksHelper.isCanCreateFreeDoc()) {
			Request freeDoc = new GetLoansFreeDocIdRequest();
			freeDoc.listener = new LoansFreeDocIdRequestListener(this, swipeLayout);
			sendRequest(freeDoc);
		}
	}

	public static class LoansRequestListener extends InsteadOfContentRequestListener<LoansFragment> {
		public LoansRequestListener(LoansFragment actualFragment, SwipeRefreshLayout swipeLayout) {
			super(actualFragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// Without an activity the fragment is detached, and the answer is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.loans = bundle.getParcelableArrayList("json/loan/getList");
			if (fragment.loans != null) {
				// The sort is in place, so the list later saved in the instance state is already
				// ordered.
				Collections.sort(fragment.loans);
			}
			fragment.setData();
		}
	}

	public static class LoansFreeDocIdRequestListener extends InsteadOfContentRequestListener<LoansFragment> {
		public LoansFreeDocIdRequestListener(LoansFragment actualFragment, SwipeRefreshLayout swipeLayout) {
			super(actualFragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			if (fragment.getActivity() == null) {
				return;
			}
			ArrayList<FreeDocType> freeDocs = bundle.getParcelableArrayList("json/loan/getProductList");
			// Only the first returned type is used. A null or empty list keeps the previous
			// freeDocId. As for deposits, setData follows: the list waits for this answer too.
			if (freeDocs != null && freeDocs.size() > 0) {
				fragment.freeDocId = freeDocs.get(0).id;
			}
			fragment.setData();
		}
	}
}
