/*
 * Shows a summary of a request to set or change an account's service package and sends that
 * request when the user signs. onCreateView reads the account and package under
 * ServicePackageFragment's keys and adds lines for the bank, the request title, the request text
 * and today's date. onClick sends a create-statement request with a confirmation listener. In both
 * places the account having no current package means "set", and having one means "change".
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CreateServicePackageStatementRequest;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.StatementConfirmationInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.TimeUtils;

public class ServicePackageStatementFragment extends DataDroidFragment implements View.OnClickListener {

	public ServicePackage servicePackage;
	public Account account;
	public ViewState viewState;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_btn) {
			if (servicePackage != null && account != null) {
				// Chooses the same action as the title in onCreateView, so the confirmation
				// matches what the screen showed.
				Action action = account.getCurrentAccountServicePackage() == null ? Action.SERVICE_PACKAGE_SET
						: Action.SERVICE_PACKAGE_CHANGE;
				StatementConfirmationInfo info = new StatementConfirmationInfo(action, servicePackage, account.getNumber());
				CreateServicePackageStatementRequest request = new CreateServicePackageStatementRequest(account.persistentId, servicePackage.id);
				// The listener is built with the confirmation info describing the action, the
				// package and the account number.
				request.listener = new CreateStatementListener(this, info);
				sendRequest(request);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_installation_request, container, false);
		// Created before the argument check so getViewState works even on an empty screen.
		viewState = new ViewState(view, savedInstanceState, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyInsets(view, false, true, false);
		Bundle args = getArguments();
		// With no arguments the sign button gets no click listener and the fields stay null, so
		// nothing can be sent.
		if (args == null) return view;

		servicePackage = args.getParcelable(ServicePackageFragment.PACKAGE_KEY);
		account = args.getParcelable(ServicePackageFragment.ACCOUNT_KEY);
		LinearLayout content = view.findViewById(R.id.content);
		// Наименование банка
		BankClient client = BanksHelper.instance.bankClient;
		// The bank-and-organization line appears only when a bank client is loaded.
		if (client != null) {
			String serviceInfo = getString(R.string.service_package_installation_to_bank_from_org,
					client.bank.name, client.organization.name);
			PropsHelper.addPropsView(null, serviceInfo, content);
		}

		if (account != null && servicePackage != null) {
			// One "today" value is used in the set-package text and in the date line, so both show
			// the same date.
			Date datetime = TimeUtils.getToday();
			boolean isSetPackage = account.getCurrentAccountServicePackage() == null;
			int title = isSetPackage ? R.string.service_package_installation_set_title
					: R.string.service_package_installation_change_title;
			LayoutInflater contentInflater = LayoutInflater.from(content.getContext());
			// Inflating with a root attaches the title layout and returns the container itself.
			// The new TextView is therefore taken as the container's last child.
			contentInflater.inflate(R.layout.props_title, content);
			TextView textView = (TextView) content.getChildAt(content.getChildCount() - 1);
			textView.setText(title);

			// Only the set-package text includes the date; the change text names just the account
			// and package.
			if (isSetPackage) {
				String props = getString(R.string.service_package_installation_set_package_for_account,
						account.getNumber(), servicePackage.name, TimeUtils.formatServerDate(datetime));
				PropsHelper.addPropsView(null, props, content);
			} else {
				String props = getString(R.string.service_package_installation_change_package_for_account, account.getNumber(), servicePackage.name);
				PropsHelper.addPropsView(null, props, content);
			}
			String date = TimeUtils.formatServerDate(datetime);
			PropsHelper.addPropsView(content.getContext().getString(R.string.service_package_installation_date), date, content);

		}
		Button btnSign = view.findViewById(R.id.sign_btn);
		btnSign.setOnClickListener(this);
		return view;
	}

	public static class CreateStatementListener extends ConfirmationRequestListener<ServicePackageStatementFragment> {

		public CreateStatementListener(ServicePackageStatementFragment fragment, ConfirmationInfo info) {
			super(fragment, info);
		}

	}
}
