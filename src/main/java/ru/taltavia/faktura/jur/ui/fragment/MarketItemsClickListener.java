package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;

public final class MarketItemsClickListener implements MarketItemsAdapter.ClickListener {
  public final MarketItemsFragment owner;

  public MarketItemsClickListener(MarketItemsFragment owner) {
    this.owner = owner;
  }

  /**
   * Forwards the clicked item, with this fragment and no page name, to the static openItem.
   */
  @Override
  public final void onMarketItemClick(MarketItem item) {
    MarketGroupsFragment.openItem(item, this.owner, null);
  }
}
