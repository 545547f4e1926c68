/*
 * Loads the accounts and then their restrictions through two chained network requests, and pushes
 * both into every registered AccountsView. checkAccounts starts the chain. AccountsListener stores
 * the accounts and requests restrictions. RestrictionsRequestListener stores those and calls
 * setAccountsToSpinners, which fills the views and reports a result code to the Host. The
 * accounts, restrictions and result fields are shared by all of these and survive recreation
 * through saveState and the constructor, which use the same Bundle keys, so finished requests are
 * not repeated.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountRestrictionsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.request.Request;

public class AccountsRequestHelper {

	public DataDroidFragment fragment;
	public Host host;
	public ArrayList<Account> accounts;
	public ArrayList<AccountRestriction> restrictions;
	/**
	 * Результат загрузки счетов. Значение {@code -1} означает что запрос счетов
	 * ещё не выполнялся.
	 */
	public int accountsLoadedResult = -1;

	public List<AccountsView> views;

	public AccountsRequestHelper(DataDroidFragment fragment,
			Bundle savedInstanceState) {
		this.fragment = fragment;
		// The fragment must implement Host; otherwise this cast throws ClassCastException.
		this.host = (Host) fragment;
		// Without saved state the fields stay null and -1, so the first checkAccounts call sends
		// the accounts request.
		if (savedInstanceState != null) {
			accountsLoadedResult = savedInstanceState
					.getInt("accounts_loaded_result_helper");
			accounts = savedInstanceState
					.getParcelableArrayList("json/getAccounts");
			restrictions = savedInstanceState
					.getParcelableArrayList("json/getAccountRestrictions");
		}
	}

	public void saveState(Bundle outState) {
		outState.putInt("accounts_loaded_result_helper", accountsLoadedResult);
		outState.putParcelableArrayList("json/getAccounts", accounts);
		outState.putParcelableArrayList("json/getAccountRestrictions", restrictions);
	}

	/**
	 * The list is created on first use. A view added after a successful load is filled at once. A
	 * NoPayAccountsException from it reaches the caller, but the view stays registered.
	 */
	public void addView(AccountsView accountsView) throws NoPayAccountsException {
		if (views == null) {
			views = new ArrayList<>(2);
		}
		views.add(accountsView);

		if (accountsLoadedResult == 0) {
			accountsView.setAccountsInfo(accounts, restrictions, host.areNoPayAccountsForbidden());
		}
	}

	public void checkAccounts() {
		//Если мы уже отправляли запрос на получение счетов и результат отрицательный,
		// то повторяем запрос

		boolean shouldLoadAccounts = accounts == null || accountsLoadedResult < 0;
		// A reload happens when no accounts are held or no result was reached yet. With accounts
		// present and only restrictions missing, just the restrictions request is sent.
		if (shouldLoadAccounts) {
			// Marks the load as pending, so addView does not push old data into new views before
			// the response arrives.
			accountsLoadedResult = -1;
			Request getAccountsRequest = new GetAccountsRequest(true);
			getAccountsRequest.listener = new AccountsListener(fragment);
			fragment.requestList.add(getAccountsRequest);
			RequestManager.getInstance().execute(getAccountsRequest);
		} else if (restrictions == null) {
			sendAccountRestrictionsRequest(accounts);
		}
	}

	public final void sendAccountRestrictionsRequest(List<Account> accounts) {
		// An empty list skips the network call and fills the views with whatever restrictions are
		// held, possibly null.
		if (accounts.isEmpty()) {
			setAccountsToSpinners();
			return;
		}
		Request getAccountRestrictionsRequest = new GetAccountRestrictionsRequest(accounts, true);
		getAccountRestrictionsRequest.listener = new RestrictionsRequestListener(fragment);
		fragment.requestList.add(getAccountRestrictionsRequest);
		RequestManager.getInstance().execute(getAccountRestrictionsRequest);
	}

	public final void setAccountsToSpinners() {
		// Without accounts, nothing is filled and the Host is not notified.
		if (accounts == null) {
			return;
		}
		try {
			// The first view that throws NoPayAccountsException stops the loop, so later views
			// stay unfilled and the result becomes the no-payment string id. The Host is told the
			// result in both cases.
			if (views != null && !views.isEmpty()) {
				for (int i = 0; i < views.size(); i++) {
					AccountsView accountsView = views.get(i);
					accountsView.setAccountsInfo(accounts, restrictions, host.areNoPayAccountsForbidden());
				}
			}
			accountsLoadedResult = 0;
		} catch (NoPayAccountsException e) {
			accountsLoadedResult = R.string.no_payment_accounts;
		}
		host.onAccountsLoaded(accountsLoadedResult);
	}

	public class AccountsListener extends InsteadOfContentRequestListener<DataDroidFragment> {

		public AccountsListener(DataDroidFragment context) {
			super(context, null);
		}

		@Override
		public void setBundle(Bundle content) {
			AccountList accountList = (AccountList) content.getParcelable("json/getAccounts");
			// A missing AccountList becomes an empty list and the views are filled without
			// restrictions. Otherwise accounts keep the full list, while restrictions are
			// requested only for getOpenManagedAccounts.
			accounts = accountList != null ? accountList.accounts : new ArrayList<>();
			if (accountList != null) {
				sendAccountRestrictionsRequest(accountList.getOpenManagedAccounts());
			} else {
				setAccountsToSpinners();
			}
		}
	}

	public class RestrictionsRequestListener extends InsteadOfContentRequestListener<DataDroidFragment> {

		public RestrictionsRequestListener(DataDroidFragment context) {
			super(context, null);
		}

		@Override
		public void setBundle(Bundle content) {
			// This is null when the bundle lacks the key, and it is passed on to the views as is.
			restrictions = content.getParcelableArrayList("json/getAccountRestrictions");
			setAccountsToSpinners();
		}
	}

	/**
	 * Implemented by the fragment given to the helper. onAccountsLoaded receives 0 or a string
	 * resource id.
	 */
	public interface Host {
		AccountsRequestHelper getAccountsRequestHelper();

		boolean areNoPayAccountsForbidden();

		void onAccountsLoaded(int result);
	}
}
