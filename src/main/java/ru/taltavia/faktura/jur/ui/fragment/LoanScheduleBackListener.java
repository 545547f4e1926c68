/*
 * Click handler that triggers the activity's back press for the loan schedule fragment, and is
 * skipped when the fragment has no activity attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class LoanScheduleBackListener implements View.OnClickListener {
  public final LoanScheduleFragment owner;

  public LoanScheduleBackListener(LoanScheduleFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
