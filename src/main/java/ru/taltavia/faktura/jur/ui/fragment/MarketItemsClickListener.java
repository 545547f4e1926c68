package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.MarketItemsAdapter;

public final class MarketItemsClickListener implements MarketItemsAdapter.ClickListener {
  public final MarketItemsFragment owner;

  public MarketItemsClickListener(MarketItemsFragment owner) {
    this.owner = owner;
  }

  /**
   * Forwards the clicked item's id and string to the static openItem.
   */
  public final void onItemClick(long j, String str) {
    MarketItemsFragment.openItem(this.owner, j, str);
  }
}
