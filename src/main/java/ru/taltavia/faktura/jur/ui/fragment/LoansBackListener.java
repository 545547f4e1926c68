/*
 * Click handler that performs a back press on the loans fragment's activity, and does nothing when
 * the fragment is not attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class LoansBackListener implements View.OnClickListener {
  public final LoansFragment owner;

  public LoansBackListener(LoansFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if (owner.getActivity() != null) {
      owner.getActivity().onBackPressed();
    }
  }
}
