/*
 * Flips the hide-balance flag shared by the accounts pager adapter, saves it and reapplies it to
 * the pager pages.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class DashboardFragmentAccountsPagerHideBalanceClickListener implements View.OnClickListener {

    public final DashboardFragment.AccountsPagerAdapter adapter;

    public DashboardFragmentAccountsPagerHideBalanceClickListener(DashboardFragment.AccountsPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // XOR with true inverts the flag, so false becomes true. The new value is saved under
        // is_hide_balance with apply, which writes asynchronously.
        adapter.isHidden ^= true;
        FakturaApp.getKeysPrefs().edit().putBoolean("is_hide_balance", adapter.isHidden).apply();
        // Only pages currently attached as children of accountPager are updated here.
        for (int i = 0; i < adapter.fragment.accountPager.getChildCount(); i++) {
            adapter.setHiddenState((ViewGroup) adapter.fragment.accountPager.getChildAt(i));
        }
    }
}
