package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;

/**
 * Item click listener of MarketItemsFragment: opens the clicked item with the list title as page
 * name.
 */
public final class MarketItemsFragmentItemClickListener implements MarketItemsAdapter.ClickListener {
    public final MarketItemsFragment f$0;
    public final String f$1;

    public MarketItemsFragmentItemClickListener(MarketItemsFragment fragment, String title) {
        this.f$0 = fragment;
        this.f$1 = title;
    }

    @Override
    public void onMarketItemClick(MarketItem data) {
        MarketGroupsFragment.openItem(data, f$0, f$1);
    }
}
