/*
 * Handles a tap on a loan row. It reaches the loans screen through the holder's adapter, puts the
 * captured loan into a new LoanPopupFragment's arguments and passes that popup to the screen's
 * popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoansFragment;

/**
 * Opens the popup for the loan captured with the holder.
 */
public final class LoansAdapterLoanClickListener implements View.OnClickListener {
    public final LoansAdapter.LoanHolder holder;
    /**
     * The loan bound to this row when the listener was made; it is final, so showing another loan
     * needs a new listener.
     */
    public final Loan loan;

    public LoansAdapterLoanClickListener(LoansAdapter.LoanHolder holder, Loan loan) {
        this.holder = holder;
        this.loan = loan;
    }

    @Override
    public final void onClick(View view) {
        // Cast straight to LoansFragment, so the adapter's listener must be that fragment.
        BaseFragment loansFragment = (LoansFragment) this.holder.adapter.listener;
        LoanPopupFragment popupFragment = new LoanPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan_key", this.loan);
        popupFragment.setArguments(bundle);
        loansFragment.popupClick(popupFragment);
    }
}
