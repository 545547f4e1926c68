package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class LoanScheduleBackListener implements View.OnClickListener {
  public final LoanScheduleFragment owner;

  public LoanScheduleBackListener(LoanScheduleFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View paramView) {
    Fragment fragment = this.owner;
    // Does nothing once the fragment is detached, because getActivity() then returns null.
    if (fragment.getActivity() != null) {
      fragment.getActivity().onBackPressed();
    }
  }
}
