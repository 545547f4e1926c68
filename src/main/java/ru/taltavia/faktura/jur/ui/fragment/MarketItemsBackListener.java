/*
 * Click handler that performs a back press for the market items fragment, and does nothing when
 * getActivity returns null.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class MarketItemsBackListener implements View.OnClickListener {
  public final MarketItemsFragment owner;

  public MarketItemsBackListener(MarketItemsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
