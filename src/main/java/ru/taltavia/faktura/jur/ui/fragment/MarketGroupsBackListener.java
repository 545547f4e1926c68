/*
 * Click handler that performs a back press on the market groups fragment's activity, and is
 * skipped while the fragment is detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class MarketGroupsBackListener implements View.OnClickListener {
  public final MarketGroupsFragment owner;

  public MarketGroupsBackListener(MarketGroupsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
