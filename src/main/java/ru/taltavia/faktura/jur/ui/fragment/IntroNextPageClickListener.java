/*
 * Click handler that advances an intro TabLayout by one tab.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class IntroNextPageClickListener implements View.OnClickListener {
    public final TabLayout tabLayout;

    public IntroNextPageClickListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onClick(View view) {
        // Move to the next intro page, if any
        TabLayout.Tab nextTab = this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition() + 1);
        // getTabAt gives null past the end, so with 3 tabs and position 2 selected, index 3 yields
        // nothing. With no selection the position is -1, and the first tab is picked.
        if (nextTab != null) {
            nextTab.select();
        }
    }
}
