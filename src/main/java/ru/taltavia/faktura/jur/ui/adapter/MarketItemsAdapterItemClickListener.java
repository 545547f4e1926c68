package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.ui.fragment.MarketGroupsFragment;
import ru.taltavia.faktura.jur.ui.fragment.MarketItemsFragment;
import ru.taltavia.faktura.jur.ui.fragment.MarketItemsFragmentItemClickListener;

/**
 * Opens the tapped marketplace item.
 */
public final class MarketItemsAdapterItemClickListener implements View.OnClickListener {
    public final MarketItemsAdapter.MarketItemHolder f$0;
    public final MarketItem f$1;

    public MarketItemsAdapterItemClickListener(MarketItemsAdapter.MarketItemHolder marketItemHolder, MarketItem marketItem) {
        this.f$0 = marketItemHolder;
        this.f$1 = marketItem;
    }

    @Override
    public final void onClick(View view) {
        MarketItemsFragment marketItemsFragment = ((MarketItemsFragmentItemClickListener) this.f$0.adapter.listener).f$0;
        MarketItem marketItem = this.f$1;
        // No section name is passed, unlike the single-item path from a group.
        MarketGroupsFragment.openItem(marketItem, marketItemsFragment, null);
    }
}
