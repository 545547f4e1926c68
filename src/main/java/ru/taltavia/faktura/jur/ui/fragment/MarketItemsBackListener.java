package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class MarketItemsBackListener implements View.OnClickListener {
  public final MarketItemsFragment owner;

  public MarketItemsBackListener(MarketItemsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View paramView) {
    Fragment fragment = this.owner;
    if (fragment.getActivity() != null) {
      // Does nothing once the fragment is detached, because getActivity() then returns null.
      fragment.getActivity().onBackPressed();
    }
  }
}
