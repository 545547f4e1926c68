package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.MarketGroupsAdapter;

public final class MarketGroupsClickListener implements MarketGroupsAdapter.ClickListener {
  public final MarketGroupsFragment owner;

  public MarketGroupsClickListener(MarketGroupsFragment owner) {
    this.owner = owner;
  }

  /**
   * Forwards the clicked group id, with this fragment, to the static openGroup.
   */
  public final void onItemClick(long j) {
    MarketGroupsFragment.openGroup(this.owner, j);
  }
}
