package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Advances the intro pager by one tab.
 */
public final class IntroNextPageClickListener implements View.OnClickListener {
    public final TabLayout tabLayout;

    public IntroNextPageClickListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<IntroFragment.InfoPage> arrayList = IntroFragment.INTRO_PAGES;
        // Move to the next intro page, if any
        TabLayout.Tab tabAt = this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition() + 1);
        // On the last tab getTabAt returns null, so the click does nothing.
        if (tabAt != null) {
            tabAt.select();
        }
    }
}
