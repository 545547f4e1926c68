package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;

/**
 * Item click listener of MarketItemsFragment: opens the clicked item with the list title as page
 * name.
 */
public final class MarketItemsFragmentItemClickListener implements MarketItemsAdapter.ClickListener {
    public final MarketItemsFragment fragment;
    public final String title;

    public MarketItemsFragmentItemClickListener(MarketItemsFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onMarketItemClick(MarketItem data) {
        MarketGroupsFragment.openItem(data, fragment, title);
    }
}
