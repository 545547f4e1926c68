/*
 * Opens the loan schedule from the loan popup. A new LoanScheduleFragment gets the popup's loan,
 * read at click time, as a Parcelable argument under "loan_currency_key", and is handed to the
 * popup's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.Loan;

public final class LoanPopupScheduleClickListener implements View.OnClickListener {
    public final LoanPopupFragment fragment;

    public LoanPopupScheduleClickListener(LoanPopupFragment loanPopupFragment) {
        this.fragment = loanPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        Loan loan = fragment.loan;
        Fragment loanScheduleFragment = new LoanScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan_currency_key", loan);
        loanScheduleFragment.setArguments(bundle);
        fragment.innerClick(loanScheduleFragment);
    }
}
