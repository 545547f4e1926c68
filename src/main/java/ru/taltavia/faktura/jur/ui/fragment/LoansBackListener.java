package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class LoansBackListener implements View.OnClickListener {
  public final LoansFragment owner;

  public LoansBackListener(LoansFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View paramView) {
    Fragment fragment = this.owner;
    // Does nothing after detach, because getActivity() then returns null.
    if (fragment.getActivity() != null) {
      fragment.getActivity().onBackPressed();
    }
  }
}
