/*
 * Opens loan details from the loan popup. A new LoanPropsFragment gets the popup's loan, read at
 * click time, as a Parcelable under "loan_key" and is passed to innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.Loan;

public final class LoanPopupPropsClickListener implements View.OnClickListener {
    public final LoanPopupFragment fragment;

    public LoanPopupPropsClickListener(LoanPopupFragment loanPopupFragment) {
        this.fragment = loanPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = fragment.loan;
        Fragment loanPropsFragment = new LoanPropsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan_key", loan);
        loanPropsFragment.setArguments(bundle);
        fragment.innerClick(loanPropsFragment);
    }
}
