/*
 * Click handler that sends a back press to the loan properties fragment's activity, and does
 * nothing while the fragment is detached and getActivity returns null.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class LoanPropsFragmentBackListener implements View.OnClickListener {
  public final LoanPropsFragment owner;

  public LoanPropsFragmentBackListener(LoanPropsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
