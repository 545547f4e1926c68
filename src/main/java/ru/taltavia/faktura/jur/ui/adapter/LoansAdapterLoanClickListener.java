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
    public final LoansAdapter.LoanHolder f$0;
    public final Loan f$1;

    public LoansAdapterLoanClickListener(LoansAdapter.LoanHolder loanHolder, Loan loan) {
        this.f$0 = loanHolder;
        this.f$1 = loan;
    }

    @Override
    public final void onClick(View view) {
        LoansAdapter.LoanHolder loanHolder = this.f$0;
        Loan loan = this.f$1;
        // Cast straight to LoansFragment, so the adapter's listener must be that fragment.
        BaseFragment loansFragment = (LoansFragment) loanHolder.adapter.listener;
        LoanPopupFragment popupFragment = new LoanPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("loan_key", loan);
        popupFragment.setArguments(bundle);
        loansFragment.popupClick(popupFragment);
    }
}
