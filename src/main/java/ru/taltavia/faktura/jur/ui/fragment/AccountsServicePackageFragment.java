/*
 * Shows the organisation's accounts with their service-package statements and future packages in a
 * list, in one of three modes read from the arguments. In default mode it loads accounts and
 * statements over the network. The accounts response then triggers a future-packages request, and
 * each response listener stores its result in a field and calls showData. Blocking mode takes its
 * accounts from the arguments, still loads fresh data, and shows a continue button once a
 * statement is processed. Warning mode only displays the passed accounts, with no requests and no
 * pull-to-refresh.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFutureServicePackageRequest;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.AccountsPackageAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class AccountsServicePackageFragment extends DataDroidFragment implements AccountsPackageAdapter.Listener {
    /**
     * Argument key for the mode; getMode falls back to MODE_DEFAULT when the key or the arguments
     * are absent.
     */
    private static final String MODE_KEY = "MODE_KEY";
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_WARNING = 1;
    public static final int MODE_BLOCKING = 2;

    public SwipeRefreshLayout swipeLayout;
    public Toolbar toolbar;
    public ViewState viewState;
    public TextView headerView;
    public ArrayList<Account> accounts;
    public ArrayList<ServicePackageStatement> statements;
    public ArrayList<AccountServicePackage> futurePackages;
    /**
     * Cached in onCreate from getMode and used afterwards to choose the toolbar, the header, which
     * requests are sent and what is saved.
     */
    public int mode;

    public RecyclerView recyclerView;
    public View button;

    public int getMode() {
        return getArguments() != null ? getArguments().getInt(MODE_KEY, MODE_DEFAULT) : MODE_DEFAULT;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void addProgress() {
        // Skips the base progress indicator while the swipe spinner is already showing, so a
        // pull-to-refresh does not show two indicators at once.
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getMode();
        // Default mode restores accounts only from saved state, while the other modes always take
        // them from the arguments; this is why onSaveInstanceState writes accounts only in default
        // mode.
        if (mode == MODE_DEFAULT) {
            if (savedInstanceState != null) {
                accounts = savedInstanceState.getParcelableArrayList("json/getAccounts");
            }
        } else {
            accounts = getArguments() != null ? getArguments().getParcelableArrayList("json/getAccounts") : null;
        }
        if (savedInstanceState != null) {
            statements = savedInstanceState.getParcelableArrayList("json/servicePackage/statements/getList");
            futurePackages = savedInstanceState.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_accounts_tariffs, container, false);

        // The third argument tells ViewState whether accounts are still missing when the view is
        // created.
        viewState = new ViewState(view, savedInstanceState, accounts == null, R.drawable.empty_accounts);
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this::requestData);
        // Warning mode sends no requests in requestData, so pull-to-refresh is turned off there.
        swipeLayout.setEnabled(mode != MODE_WARNING);
        UiUtils.setColorSchemeResources(swipeLayout);
        recyclerView = view.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(),
                -1, R.drawable.divider_big));
        // The layout holds one toolbar per mode; only the chosen one is made visible and wired up.
        toolbar = view.findViewById(mode == MODE_BLOCKING ? R.id.toolbar_blocking : mode == MODE_WARNING ? R.id.toolbar_warning : R.id.toolbar_default);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setOnMenuItemClickListener(new AccountsServicePackageFragmentStatementsMenuListener(this));
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        // Only blocking and warning modes create headerView; in default mode it stays null, so the
        // adapter gets no header.
        if (mode == MODE_BLOCKING) {
            AppCompatSpinner orgSpinner = toolbar.findViewById(R.id.org_spinner);
            UiUtils.setupClientSpinner(orgSpinner, this, R.id.menu_dashboard);
            Bank currentBank = BanksHelper.getCurrentBank();
            headerView = (TextView) inflater.inflate(R.layout.item_account_service_packages_header, recyclerView, false);
            // An unknown current bank gives an empty name in the title.
            headerView.setText(getString(R.string.service_package_block_title, currentBank != null ? currentBank.name : ""));
        } else if (mode == MODE_WARNING) {
            headerView = (TextView) inflater.inflate(R.layout.item_account_service_packages_header, recyclerView, false);
            headerView.setText(R.string.service_package_warning_title);
        }
        Button continueButton = view.findViewById(R.id.btn_continue);
        // Once a package change is processed the user continues to the dashboard.
        continueButton.setOnClickListener(new AccountsServicePackageFragmentShowDashboardClickListener(this));
        button = view.findViewById(R.id.btn);
        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(recyclerView);
        AppUtils.applyBottomInset(button);

        // Restored state already holds the lists, and warning mode shows only the accounts passed
        // in, so neither case goes to the network.
        if (savedInstanceState != null || mode == MODE_WARNING) {
            showData();
        } else {
            requestData();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mode == MODE_DEFAULT && accounts != null) {
            outState.putParcelableArrayList("json/getAccounts", accounts);
        }
        if (statements != null) {
            outState.putParcelableArrayList("json/servicePackage/statements/getList", statements);
        }
        if (futurePackages != null) {
            outState.putParcelableArrayList("json/servicePackage/accountProducts/getFuture", futurePackages);
        }
    }

    public final void requestData() {
        // Default and blocking modes request accounts and statements; the future-packages request
        // normally follows from AccountsRequestListener once accounts arrive.
        if (mode != MODE_WARNING) {
            Request getAccountsRequest = new GetAccountsRequest(false);
            getAccountsRequest.listener = new AccountsRequestListener(this);
            sendRequest(getAccountsRequest);
            Request getStatementsRequest = new GetServicePackageStatementsRequest((Long) null);
            getStatementsRequest.listener = new StatementsRequestListener(this);
            sendRequest(getStatementsRequest);
        }
        // Blocking mode already has accounts from the arguments, so it asks for their future
        // packages at once instead of waiting for the accounts response.
        if (mode == MODE_BLOCKING && accounts != null) {
            Request futurePackagesRequest = new GetFutureServicePackageRequest(accounts);
            futurePackagesRequest.listener = new AccountServicePackagesRequestListener(this);
            sendRequest(futurePackagesRequest);
        }
    }

    public final void showData() {
        PaymentStateGroup group = PaymentStateGroup.PROCESSED;
        // Each listener calls this after storing its result, so it runs several times; it returns
        // while requestList is not empty, and the list is built only on a call that finds it
        // empty.
        if (!requestList.isEmpty()) {
            return;
        }
        if (accounts == null || accounts.isEmpty()) {
            viewState.setEmptyShow(R.string.no_accounts);
            return;
        }
        // Default mode needs both statements and future packages; if either is still null, the
        // generic empty view is shown instead of a partial list.
        if (mode == MODE_DEFAULT && (statements == null || futurePackages == null)) {
            viewState.progressHide();
            viewState.emptyShow();
            return;
        }
        int itemCount = accounts != null ? accounts.size() : 0;
        // Keeps at most one statement per account id: the first in list order with a non-null
        // state. Outside blocking mode, processed statements are skipped. For A (account 1,
        // processed) followed by B (account 1, other state), default mode keeps B, while blocking
        // mode keeps A and drops B as a duplicate key.
        ArrayMap<Long, ServicePackageStatement> statementsMap = new ArrayMap<>(itemCount);
        if (statements != null) {
            for (ServicePackageStatement statement : statements) {
                if (statement.currentState != null && (mode == MODE_BLOCKING || !group.equals(statement.currentState.getCode())) && !statementsMap.containsKey(statement.accountId)) {
                    statementsMap.put(statement.accountId, statement);
                }
            }
        }

        viewState.setContentShow();
        boolean addHeader = true;
        if (mode == MODE_BLOCKING && !statementsMap.isEmpty()) {
            // A processed statement means the user may continue: show the button instead of the header
            for (ServicePackageStatement statement : statementsMap.values()) {
                if (statement.currentState != null && group.equals(statement.currentState.getCode())) {
                    button.setVisibility(View.VISIBLE);
                    // The 72 dp bottom padding keeps the last row clear of the now-visible button;
                    // the inset is applied again after the padding change.
                    recyclerView.setPadding(0, 0, 0, Metrics.dpToPx(72));
                    AppUtils.applyBottomInset(recyclerView);
                    addHeader = false;
                    break;
                }
            }
            // Set whenever blocking mode has any kept statement, even when a processed statement
            // has just hidden the header.
            headerView.setText(R.string.service_package_block_wait_title);
        }

        recyclerView.setAdapter(new AccountsPackageAdapter(this, recyclerView.getContext(), addHeader ? headerView : null, accounts, statementsMap, futurePackages));
        // The statements item is looked up because not every toolbar menu may hold it; it stays
        // visible only when there are accounts.
        if (toolbar.getMenu().findItem(R.id.statements_btn) != null) {
            toolbar.getMenu().findItem(R.id.statements_btn).setVisible(accounts != null && !accounts.isEmpty());
        }
    }

    /**
     * Stores the accounts that getServicePackageAccounts returns and chains the future-packages
     * request for them before calling showData.
     */
    public static class AccountsRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {
        public AccountsRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            // Stops the swipe spinner only once requestList is empty, so it keeps spinning until
            // the last parallel request finishes; the other two listeners do the same.
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            AccountList accountList = bundle.getParcelable("json/getAccounts");
            fragment.accounts = accountList != null ? accountList.getServicePackageAccounts() : null;
            // With no accounts, no future-packages request is sent, and showData then shows the
            // no-accounts state.
            if (fragment.accounts != null && !fragment.accounts.isEmpty()) {
                Request futurePackagesRequest = new GetFutureServicePackageRequest(fragment.accounts);
                futurePackagesRequest.listener = new AccountServicePackagesRequestListener(fragment);
                fragment.sendRequest(futurePackagesRequest);
            }
            fragment.showData();
        }
    }

    public static class StatementsRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {
        public StatementsRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A response without this key leaves statements null, which in default mode leads
            // showData to the empty view.
            fragment.statements = bundle.getParcelableArrayList("json/servicePackage/statements/getList");
            fragment.showData();
        }
    }

    public static class AccountServicePackagesRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {
        public AccountServicePackagesRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle bundle) {
            // As with statements, a missing key leaves futurePackages null, and in default mode
            // showData then shows the empty view.
            fragment.futurePackages = bundle.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");
            fragment.showData();
        }
    }
}
