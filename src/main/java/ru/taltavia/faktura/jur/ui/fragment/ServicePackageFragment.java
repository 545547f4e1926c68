/*
 * Shows one service package for an account and lets the user either start a statement to set it or
 * go back to the package list to change it. onCreateView reads the account, the package and
 * several mode flags from the arguments. It then fills the header, price, description and footer
 * and decides whether the send button is enabled. Last, it either restores a saved pending
 * statement or requests the account's statements. StatementsRequestListener passes each pending
 * statement to setStatementWarning, which shows a warning and can disable the same button, so the
 * button and warning view must be bound before the request is sent.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.AccountSettings;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageFragment extends DataDroidFragment implements View.OnClickListener {

	public static final String ACCOUNT_KEY = "account_key";
	public static final String PACKAGE_KEY = "PACKAGE_KEY";
	public static final String FUTURE_PACKAGE_KEY = "FUTURE_PACKAGE_KEY";
	public static final String IS_CURRENT_KEY = "IS_CURRENT_KEY";
	public static final String IS_FUTURE_KEY = "IS_FUTURE_KEY";
	public static final String IS_CHANGE_KEY = "IS_CHANGE_KEY";

	/**
	 * Serves three purposes: the saved-state key for the pending statement, the key under which
	 * the statements list arrives in the listener's bundle, and the argument key that
	 * ServicePackageStatementPopupFragment reads, which is why it is package-visible.
	 */
	static final String STATEMENT_KEY = "json/servicePackage/statements/getList";
	/**
	 * These fields are filled from the arguments in onCreateView and keep their default values
	 * when the fragment has no arguments.
	 */
	public ServicePackage servicePackage;
	public Account account;
	public ViewState viewState;
	public Button button;
	public TextView statementWarning;
	public ServicePackageStatement statement;
	public boolean isCurrentPackage;
	public boolean isFuturePackage;
	/**
	 * Only read in the future-package title and in the button rules, where a null value counts as
	 * no package being scheduled.
	 */
	public AccountServicePackage futurePackage;
	public boolean isChangePackage;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void onClick(View view) {
		// In change mode the button opens the package list for the account, passing the already
		// scheduled package. Otherwise it opens the statement form with the account and this
		// package under the same keys this fragment reads.
		if (view.getId() == R.id.send_btn) {
			if (isChangePackage) {
				MainActivity activity = (MainActivity) getActivity();
				// The cast activity is only checked for null, so no navigation happens once the
				// fragment is detached.
				if (activity != null) {
					ServicePackagesFragment packagesFragment = ServicePackagesFragment.newInstance(account, futurePackage);
					innerClick(packagesFragment);
				}
			} else {
				ServicePackageStatementFragment statementFragment = new ServicePackageStatementFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable(ACCOUNT_KEY, account);
				bundle.putParcelable(PACKAGE_KEY, servicePackage);
				statementFragment.setArguments(bundle);
				innerClick(statementFragment);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_package, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(view.findViewById(R.id.view));

		Bundle arguments = getArguments();
		if (arguments != null) {
			account = arguments.getParcelable(ACCOUNT_KEY);
			servicePackage = arguments.getParcelable(PACKAGE_KEY);
			futurePackage = arguments.getParcelable(FUTURE_PACKAGE_KEY);
			isCurrentPackage = arguments.getBoolean(IS_CURRENT_KEY);
			isFuturePackage = arguments.getBoolean(IS_FUTURE_KEY);
			isChangePackage = arguments.getBoolean(IS_CHANGE_KEY);
		}

		// Created before the early return below, so getViewState has a value even when the page
		// stays empty for lack of an account.
		viewState = new ViewState(view, savedInstanceState, isChangePackage);

		// Without an account nothing is filled in, no click listener is set and no statements
		// request is sent.
		if (account == null) {
			return view;
		}

		ImageView image = view.findViewById(R.id.image);
		ImageView icon = view.findViewById(R.id.icon);
		TextView packageTitle = view.findViewById(R.id.package_title);
		// The current package takes priority over the future flag. Only the future branch uses
		// futurePackage, and it needs its startDate.
		if (isCurrentPackage) {
			packageTitle.setText(R.string.service_package_title_yours);
			packageTitle.setTextColor(UiUtils.CREDIT_TEXT);
			icon.setImageResource(R.drawable.bg_circle_deposit);
		} else if (isFuturePackage) {
			packageTitle.setText(getString(R.string.service_package_title_future, futurePackage.startDate));
			icon.setImageResource(R.drawable.ic_future_package_time);
		} else {
			packageTitle.setText(R.string.service_package_title);
			icon.setVisibility(View.GONE);
		}

		TextView packageName = view.findViewById(R.id.package_name);
		packageName.setText(servicePackage.name);

		// Glide loads the image only when a URI is present; otherwise the image view keeps
		// whatever the layout sets.
		if (!TextUtils.isEmpty(servicePackage.imageUri)) {
			Glide.with(image.getContext())
					.load(servicePackage.imageUri)
					.placeholder(R.drawable.img_service_package)
					.into(image);
		}

		String currencyCode = servicePackage.getCurrency() != null ? servicePackage.getCurrency().code : null;
		String packagePrice = NumberUtils.formatSumCur(servicePackage.getMonthlyPrice(), currencyCode);
		TextView priceView = view.findViewById(R.id.price);
		priceView.setText(getString(R.string.service_package_price_per_month, packagePrice));
		// An empty formatted sum hides both the price label and the value. The per-month text set
		// just above then stays invisible.
		if(TextUtils.isEmpty(packagePrice)){
			view.<TextView>findViewById(R.id.price_title).setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
		}

		ViewGroup expiredWarning = view.findViewById(R.id.expired_warning);
		// The expired warning appears only on the user's own current package, with the account
		// number inserted in the text.
		if (isCurrentPackage && account.isServicePackageExpired()) {
			TextView textView = expiredWarning.findViewById(R.id.text);
			textView.setText(getString(R.string.service_package_expired_text, account.getNumber()));
			expiredWarning.setVisibility(View.VISIBLE);
		}
		statementWarning = view.findViewById(R.id.statement_warning);

		String description = servicePackage.productDescription;
		if (!TextUtils.isEmpty(description)) {
			TextView htmlView = view.findViewById(R.id.html_view);
			htmlView.setText(UiUtils.getHtmlFromString(description));
		} else {
			view.findViewById(R.id.html_view).setVisibility(View.GONE);
		}

		TextView footer = view.findViewById(R.id.footer_hint);
		// In change mode the footer is hidden. Otherwise its text depends on whether the account
		// already has a package.
		if (!isChangePackage) {
			if (account.getCurrentAccountServicePackage() == null) {
				footer.setText(R.string.service_package_select_footer_responsible);
			} else {
				footer.setText(getString(R.string.service_package_change_footer_responsible,
						getString(R.string.service_package_change_header_responsible)));
			}
		} else {
			footer.setVisibility(View.GONE);
		}

		button = view.findViewById(R.id.send_btn);
		button.setOnClickListener(this);
		// The "change" label appears only when this is the current package opened in change mode.
		// Every other combination shows the "set" label.
		button.setText(isCurrentPackage && isChangePackage ? R.string.service_package_change : R.string.service_package_set);

		//Показывать нотификацию только если нет возможности изменить/подключить пакет
		AccountSettings settings = account.settings;
		boolean responsible = settings != null && settings.responsibleForAccount;
		// The button is disabled when the user is not responsible for the account, or when viewing
		// the current package outside change mode with nothing scheduled, or when viewing a future
		// package. For example, a responsible user on the current package with no future package
		// gets a disabled button and no hint.
		if (!responsible || (isCurrentPackage && futurePackage == null && !isChangePackage) || isFuturePackage) {
			button.setEnabled(false);
			TextView responsibleHint = view.findViewById(R.id.responsible_hint);
			// The responsibility hint shows only when the user is not responsible and the screen
			// is not in change mode.
			responsibleHint.setVisibility(responsible || isChangePackage ? View.GONE : View.VISIBLE);
		}
		// A saved statement skips the network call and is shown again directly. Otherwise the
		// statements are requested fresh.
		statement = savedInstanceState != null ? savedInstanceState.getParcelable(STATEMENT_KEY) : null;
		if (statement == null) {
			GetServicePackageStatementsRequest request = new GetServicePackageStatementsRequest(account.persistentId);
			request.listener = new StatementsRequestListener(this);
			sendRequest(request);
		} else {
			setStatementWarning(statement);
		}
		return view;
	}

	public static class StatementsRequestListener extends OverContentRequestListener<ServicePackageFragment> {

		public StatementsRequestListener(ServicePackageFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle args) {
			// A missing list leaves the warning hidden and the button as onCreateView left it.
			ArrayList<ServicePackageStatement> statements = args.getParcelableArrayList(STATEMENT_KEY);
			if (statements == null) {
				return;
			}
			for (ServicePackageStatement statement : statements) {
				State currentState = statement.currentState;
				PaymentStateGroup currentStateCode = currentState != null ? currentState.getCode() : null;
				// Processed and returned statements are skipped; a statement with no state has a
				// null code and is not skipped. Every other statement calls setStatementWarning in
				// turn, so the last pending one in the list is the one kept in the statement
				// field.
				if (PaymentStateGroup.PROCESSED.equals(currentStateCode) || PaymentStateGroup.RETURNED.equals(currentStateCode)) {
					continue;
				}
				fragment.setStatementWarning(statement);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a statement that was actually shown is saved, so a restored screen without one
		// requests the list again.
		if (statement != null) {
			outState.putParcelable(STATEMENT_KEY, statement);
		}
	}

	public final void setStatementWarning(ServicePackageStatement statement) {
		this.statement = statement;
		// A statement type equal to "SET_SERVICE_PACKAGE" picks the installation text; any other
		// type picks the change text.
		boolean installationRequest = "SET_SERVICE_PACKAGE".equals(statement.statementType);
		statementWarning.setText(installationRequest ? R.string.service_package_installation_set_text :
				R.string.service_package_installation_change_text);
		statementWarning.setVisibility(View.VISIBLE);
		// A pending statement blocks a new one, but in change mode the button stays usable because
		// it only opens the package list.
		if (!isChangePackage) {
			button.setEnabled(false);
		}
	}

}
