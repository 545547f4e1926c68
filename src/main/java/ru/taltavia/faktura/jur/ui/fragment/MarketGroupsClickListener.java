/*
 * Adapter click callback that routes a tapped MarketSection to the MarketGroupsFragment that
 * created it, so the fragment class's static openGroup can act on that instance.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.ui.adapter.MarketGroupsAdapter;

public final class MarketGroupsClickListener implements MarketGroupsAdapter.ClickListener {
  public final MarketGroupsFragment owner;

  public MarketGroupsClickListener(MarketGroupsFragment owner) {
    this.owner = owner;
  }

  /**
   * Forwards the clicked group, with this fragment, to the static openGroup.
   */
  @Override
  public final void onMarketSectionClick(MarketSection section) {
    MarketGroupsFragment.openGroup(this.owner, section);
  }
}
