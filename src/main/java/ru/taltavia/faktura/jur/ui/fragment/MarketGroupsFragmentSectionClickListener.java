/*
 * Forwards a section click to the static MarketGroupsFragment.openGroup, together with the held
 * host fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.ui.adapter.MarketGroupsAdapter;

/**
 * Section click listener of MarketGroupsFragment: opens the clicked section.
 */
public final class MarketGroupsFragmentSectionClickListener implements MarketGroupsAdapter.ClickListener {
    /**
     * Typed as BaseFragment, so any screen that hosts the section list can use this listener.
     */
    public final BaseFragment fragment;

    public MarketGroupsFragmentSectionClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMarketSectionClick(MarketSection data) {
        MarketGroupsFragment.openGroup(fragment, data);
    }
}
