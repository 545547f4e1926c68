/*
 * Click handler that switches the main activity's navigation to the dashboard menu item.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public final class AccountsServicePackageFragmentShowDashboardClickListener implements View.OnClickListener {
    public final AccountsServicePackageFragment owner;

    public AccountsServicePackageFragmentShowDashboardClickListener(AccountsServicePackageFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The cast expects the host to be a MainActivity. A null activity, as on a detached
        // fragment, skips the navigation.
        final MainActivity activity = (MainActivity) owner.getActivity();
        if (activity != null) {
            activity.onNavigationItemSelected(R.id.menu_dashboard);
        }
    }
}
