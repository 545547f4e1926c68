/*
 * Pull-to-refresh handler that empties the owner fragment's request list and then asks it to load
 * its data again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class AccountsServicePackageFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final AccountsServicePackageFragment owner;

    public AccountsServicePackageFragmentRefreshListener(AccountsServicePackageFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        // The list is cleared before the reload starts, so the reload begins with no requests.
        owner.requestList.clear();
        owner.requestData();
    }
}
