/*
 * Click handler that sends a back press to the market item fragment's activity, and does nothing
 * when no activity is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class MarketItemBackListener implements View.OnClickListener {
  public final MarketItemFragment owner;

  public MarketItemBackListener(MarketItemFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
