/*
 * Shows a popup with a package statement's details and its status history. onCreateView reads the
 * statement from the arguments and fills the title, date and details. On a fresh start it requests
 * the history; on recreation it restores the saved list and rebuilds the rows. setStates stores
 * the list, enables expanding when there is more than one state and refreshes the state view.
 * inflateStateList adds one row per state after the first into the expandable list, which onClick
 * does lazily on the first tap.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageStatementPopupFragment extends PopupFragment {

	public ViewState viewState;
	public StateView stateView;
	public ExpandableLayout stateList;
	public ServicePackageStatement statement;
	public ArrayList<State> states;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	/**
	 * Both guards matter because it is called from onClick and right after restoring, possibly
	 * before the list or views exist.
	 */
	public final void inflateStateList() {
		if (states == null) return;
		if (stateList == null) return;
		Context context = stateList.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Starts at index 1, so the first state is not added as a row. For example, three states
		// produce two rows. Each call appends rows, which is why onClick calls it only while the
		// list is empty.
		for (int i = 1; i < states.size(); i++) {
			inflater.inflate(R.layout.item_state, stateList);
			int lastIndex = stateList.getChildCount() - 1;
			StateView stateView = (StateView) stateList.getChildAt(lastIndex);
			stateView.setState(states.get(i));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.state_view) {
			// On the first tap the rows are added, and the toggle is posted so that it runs after
			// they are laid out. Later taps only toggle.
			if (states != null && stateList.getChildCount() == 0) {
				inflateStateList();
				stateList.post(() -> stateList.toggle());
			} else {
				stateList.toggle();
			}
			View arrow = view.findViewById(R.id.arrow_state);
			AnimUtils.rotate(arrow, !stateList.isExpanded, 300L);
		} else {
			super.onClick(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the root and the content container, and this popup's layout is
		// inflated into that container.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.fragment_popup_statement, content);

		Bundle arguments = getArguments();
		statement = arguments != null ? arguments.getParcelable(ServicePackageFragment.STATEMENT_KEY) : null;
		viewState = new ViewState(root, savedInstanceState, false);
		View touchOutside = root.findViewById(R.id.touch_outside);
		touchOutside.setOnClickListener(this);
		TextView title = content.findViewById(R.id.title);
		TextView date = content.findViewById(R.id.date);
		// The server date is parsed and reformatted once, and the same text is reused in the
		// set-package details.
		String formatted = TimeUtils.formatServerDate(TimeUtils.parseServerDate(statement.date));
		date.setText(getString(R.string.operation_from_date, formatted));
		boolean isSet = "SET_SERVICE_PACKAGE".equals(statement.statementType);
		int titleRes = isSet ? R.string.service_package_installation_set_title
				: R.string.service_package_installation_change_title;
		title.setText(titleRes);

		LinearLayout detailsView = content.findViewById(R.id.details);
		BankClient bankClient = BanksHelper.instance.bankClient;
		if (bankClient != null) {
			String details = getString(R.string.service_package_installation_to_bank_from_org,
					bankClient.bank.name, bankClient.organization.name);
			PropsHelper.addPropsView(null, details, detailsView);
		}

		if (isSet) {
			String details = getString(R.string.service_package_installation_set_package_for_account,
					statement.accountNumber, statement.servicePackageName, formatted);
			PropsHelper.addPropsView(null, details, detailsView);
		} else {
			String details = getString(R.string.service_package_installation_change_package_for_account,
					statement.accountNumber, statement.servicePackageName);
			PropsHelper.addPropsView(null, details, detailsView);
		}
		stateView = content.findViewById(R.id.state);
		stateList = content.findViewById(R.id.state_list);
		stateView.setStates(statement, null, getActivity());

		ProgressBar progressBar = content.findViewById(R.id.state_progress);
		UiUtils.tintProgressBar(progressBar, R.color.color_accent);
		// The history is requested only on a fresh start. The request goes into requestList before
		// it runs through the request manager.
		if (savedInstanceState == null) {
			long id = statement.id;
			GetStatesRequest request = new GetStatesRequest("json/servicePackage/statements/getHistory");
			request.appendParameter("servicePackageStatementId", id);
			request.listener = new StatesRequestListener(this);
			requestList.add(request);
			mRequestManager.execute(request);
		} else {
			// The same key is used by onSaveInstanceState and by the listener's bundle. Rows are
			// rebuilt at once, so a restored expanded list has content.
			ArrayList<State> states = savedInstanceState.getParcelableArrayList("json/getPaymentHistory");
			setStates(states);
			inflateStateList();
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved even when null, in which case a restore leaves states null and inflateStateList
		// does nothing.
		outState.putParcelableArrayList("json/getPaymentHistory", states);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Sets the arrow to match the restored expanded state with zero duration, so there is no
		// visible animation.
		if (stateList != null)
			AnimUtils.rotate(content.findViewById(R.id.arrow_state), stateList.isExpanded, 0L);
	}

	public final void setStates(ArrayList<State> states) {
		this.states = states;
		// With zero or one state, no tap handler or arrow is set, so the list can never open. The
		// progress bar is hidden in every case.
		if (states != null && states.size() > 1) {
			content.findViewById(R.id.state_view).setOnClickListener(this);
			content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
			// The state view update is delayed 350 ms while isSettlingState is true and runs on
			// the next post otherwise.
			int time = isSettlingState() ? 350 : 0;
			content.postDelayed(() -> stateView.setStates(statement, states, getActivity()), time);
		}
		content.findViewById(R.id.state_progress).setVisibility(View.GONE);
	}

	public static class StatesRequestListener extends OverContentRequestListener<ServicePackageStatementPopupFragment> {

		public StatesRequestListener(ServicePackageStatementPopupFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle args) {
			// A missing list arrives as null, and setStates then only hides the progress bar.
			ArrayList<State> states = args.getParcelableArrayList("json/getPaymentHistory");
			fragment.setStates(states);
		}
	}
}
