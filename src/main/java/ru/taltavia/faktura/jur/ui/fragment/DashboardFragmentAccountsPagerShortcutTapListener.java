/*
 * Tap handler with the same effect as the pager's shortcut click: it stores the account id as text
 * in MainActivity.shortcut and selects the main page item, doing nothing when no activity is
 * attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public final class DashboardFragmentAccountsPagerShortcutTapListener implements View.OnClickListener {

    public final DashboardFragment.AccountsPagerAdapter adapter;
    public final Account account;

    public DashboardFragmentAccountsPagerShortcutTapListener(DashboardFragment.AccountsPagerAdapter adapter,
                                                             Account account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.fragment.getActivity() != null) {
            MainActivity activity = (MainActivity) adapter.fragment.getActivity();
            // Assigned first so the value is in place before onNavigationItemSelected runs on the
            // same activity instance.
            activity.shortcut = String.valueOf(account.id);
            activity.onNavigationItemSelected(R.id.menu_main_page);
        }
    }
}
