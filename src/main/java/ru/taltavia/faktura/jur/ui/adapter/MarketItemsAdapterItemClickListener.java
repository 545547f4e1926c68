/*
 * Handles a tap on an item in a marketplace section list. It passes the item to
 * MarketGroupsFragment.openItem with the list's fragment as host, the same routine a group uses
 * for a section holding one item.
 */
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
    public final MarketItemsAdapter.MarketItemHolder holder;
    public final MarketItem item;

    public MarketItemsAdapterItemClickListener(MarketItemsAdapter.MarketItemHolder holder, MarketItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's listener must be a MarketItemsFragmentItemClickListener, or this cast
        // throws ClassCastException.
        MarketItemsFragment marketItemsFragment = ((MarketItemsFragmentItemClickListener) this.holder.adapter.listener).fragment;
        // No section name is passed, unlike the single-item path from a group.
        MarketGroupsFragment.openItem(this.item, marketItemsFragment, null);
    }
}
