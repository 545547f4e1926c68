/*
 * Click handler tied to one MarketItem and its MarketItemFragment; each click runs the fragment
 * class's static action for exactly the item this listener was built with.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.model.market.MarketItem;

public final class MarketItemActionClickListener implements View.OnClickListener {
  public final MarketItem item;

  public final MarketItemFragment owner;

  public MarketItemActionClickListener(MarketItemFragment owner, MarketItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    MarketItemFragment.action(this.item, this.owner);
  }
}
