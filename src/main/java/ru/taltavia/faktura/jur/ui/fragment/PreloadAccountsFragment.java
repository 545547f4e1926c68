/*
 * Loads the account list before a subclass shows its content, then checks the result against the
 * current bank's service-package rules. onViewCreated either sends GetAccountsRequest or calls
 * showContent directly. AccountsRequestListener passes the accounts to setAccounts, shows content
 * once swipe refreshing is removed, and may open an AccountsServicePackageFragment. That package
 * screen first waits for any fragment tagged "welcome_tag" to deliver a result and for the back
 * stack to empty. The shouldBeReplaced flag survives recreation and forces the accounts to load
 * again after a blocking package screen has taken over navigation.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.request.Request;

/**
 * Комбинированный фрагмент,
 * данные которого зависят от списка счетов и имеющего метод {@link #showContent(Bundle)}.
 */
public abstract class PreloadAccountsFragment extends DataDroidFragment{

    /**
     * Set to true when a blocking service-package screen is opened in place of this fragment. It
     * is saved under "SHOULD_BE_REPLACED" and read back in onViewCreated, where true makes the
     * accounts load again instead of showing restored content.
     */
    public boolean shouldBeReplaced;

    /**
     * Passed to AccountsRequestListener's base constructor; null here, and subclasses that have a
     * refresh layout override it.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOULD_BE_REPLACED", shouldBeReplaced);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // shouldBeReplaced can only be true after restoration; a fresh view starts with false.
        boolean restored = savedInstanceState != null;
        shouldBeReplaced = restored && savedInstanceState.getBoolean("SHOULD_BE_REPLACED");
        // Because && binds tighter than ||, the request runs on a fresh view whose arguments ask
        // for preload, or on any recreation where shouldBeReplaced was saved as true. A restored
        // view otherwise shows content from its saved state.
        if (getArguments() != null && getArguments().getBoolean("NEED_PRELOAD") && !restored
                || shouldBeReplaced) {
            // Missing arguments mean the accounts are requested without cache.
            boolean cacheEnabled = getArguments() != null && getArguments().getBoolean("CACHE_ENABLED");
            requestAccounts(cacheEnabled);
        } else {
            showContent(savedInstanceState);
        }
    }

    /**
     * The listener holds this fragment, so results come back through setAccounts and showContent.
     */
    public void requestAccounts(boolean cacheEnabled){
        Request request = new GetAccountsRequest(cacheEnabled);
        request.listener = new AccountsRequestListener(this);
        sendRequest(request);
    }

    public abstract void showContent(@Nullable Bundle savedInstanceState);

    public abstract void setAccounts(AccountList accounts);

    public static class AccountsRequestListener extends InsteadOfContentRequestListener<PreloadAccountsFragment> {

        public AccountsRequestListener(PreloadAccountsFragment fragment) {
            super(fragment, fragment.getSwipeRefreshLayout());
        }

        @Override
        public void removeSwipeRefreshing() {
            super.removeSwipeRefreshing();
            // Content is shown with null saved state each time the base listener removes
            // refreshing.
            fragment.showContent(null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            AccountList accountList = bundle.getParcelable("json/getAccounts");
            this.fragment.setAccounts(accountList);
            MainActivity activity = (MainActivity) this.fragment.getActivity();
            AccountsServicePackageFragment fragment = null;
            // With no current bank or settings, or with packages not shown, no package screen is
            // built and only setAccounts has run.
            Bank currentBank = BanksHelper.getCurrentBank();
            BankSettings settings = currentBank != null ? currentBank.settings : null;
            if (settings != null && settings.showServicePackages) {
                ArrayList<Account> expiredAccounts = new ArrayList<>();
                // Stays true for an empty account list, so a bank that requires a package treats
                // it as MODE_BLOCKING.
                boolean noServicePackage = true;
                // An account counts only if it has a current service package, and only such
                // accounts can land in expiredAccounts.
                for (Account account : accountList.accounts) {
                    if (account.getCurrentAccountServicePackage() != null) {
                        noServicePackage = false;
                        if (account.isServicePackageExpired()) {
                            expiredAccounts.add(account);
                        }
                    }
                }
                int mode = AccountsServicePackageFragment.MODE_DEFAULT;
                // MODE_BLOCKING takes priority over expired packages. Example: three accounts, none
                // with a package and a package required gives MODE_BLOCKING. If instead one has an
                // expired package, the result is MODE_WARNING with that one account.
                if (settings.setPackageRequired && noServicePackage) {
                    mode = AccountsServicePackageFragment.MODE_BLOCKING;
                } else if (!expiredAccounts.isEmpty()) {
                    mode = AccountsServicePackageFragment.MODE_WARNING;
                }
                if (mode != AccountsServicePackageFragment.MODE_DEFAULT) {
                    fragment = new AccountsServicePackageFragment();
                    Bundle args = new Bundle();
                    // Blocking mode receives the list's service-package accounts, while warning
                    // mode receives only the expired ones.
                    args.putParcelableArrayList("json/getAccounts",
                            mode != AccountsServicePackageFragment.MODE_WARNING ? accountList.getServicePackageAccounts() : expiredAccounts);
                    args.putInt("MODE_KEY", mode);
                    fragment.setArguments(args);
                }
            }
            // Without an activity the package screen is dropped.
            if (fragment != null && activity != null) {
                final FragmentManager manager = activity.getSupportFragmentManager();
                final AccountsServicePackageFragment packageFragment = fragment;
                FragmentResultListener resultListener = new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        // Handling waits for an empty back stack, so the package screen is not
                        // placed over other pushed screens.
                        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            if (packageFragment.getMode() == AccountsServicePackageFragment.MODE_BLOCKING) {
                                activity.onFirstPageLoaded(false);
                                // Navigation is posted through a Handler on the calling thread's
                                // looper, so it runs after the current callback finishes.
                                new Handler().post(() -> activity.onNavigationFragmentSelected(packageFragment));
                                // Marks this fragment so that a later recreation reloads the
                                // accounts.
                                AccountsRequestListener.this.fragment.shouldBeReplaced = true;
                            } else {
                                activity.addPopupToBackStack(packageFragment);
                            }
                        } else {
                            FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                        if (packageFragment.getMode() == AccountsServicePackageFragment.MODE_BLOCKING) {
                                            activity.onFirstPageLoaded(false);
                                            new Handler().post(() -> activity.onNavigationFragmentSelected(packageFragment));
                                            AccountsRequestListener.this.fragment.shouldBeReplaced = true;
                                        } else {
                                            activity.addPopupToBackStack(packageFragment);
                                        }
                                        // The listener removes itself after its single run, so
                                        // later back stack changes do not open the screen again.
                                        manager.removeOnBackStackChangedListener(this);
                                    }
                                }
                            };
                            manager.addOnBackStackChangedListener(backStackListener);
                        }
                    }
                };
                String preloadTag = "welcome_tag";
                // If a fragment tagged "welcome_tag" is present, the package screen waits for its
                // result, tied to this fragment's view lifecycle. Otherwise the handler runs at
                // once with an empty bundle.
                if (manager.findFragmentByTag(preloadTag) != null) {
                    manager.setFragmentResultListener(preloadTag, this.fragment.getViewLifecycleOwner(), resultListener);
                } else {
                    resultListener.onFragmentResult(preloadTag, Bundle.EMPTY);
                }
            }
        }
    }
}
