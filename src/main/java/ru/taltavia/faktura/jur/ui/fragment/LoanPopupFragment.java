/*
 * Fills a popup with one loan's name, contract line, next payment, overdue total, interest rate
 * and main debt figures. It wires the details and schedule actions to listener classes that
 * receive this fragment. The popup frame comes from PopupFragment.onCreateView, and the loan
 * layout is inflated into its content container.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Popup for one loan from the "loan_key" argument. Its two actions open the loan's details or
 * schedule.
 */
public class LoanPopupFragment extends PopupFragment {

    public Loan loan;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_loan, content);

        loan = getArguments() != null ? (Loan) getArguments().getParcelable("loan_key") : null;
        // Without the argument the loan layout stays inflated, but no values or click listeners
        // are set.
        if (loan == null) return view;

        view.findViewById(R.id.loan_details).setOnClickListener(new LoanPopupPropsClickListener(this));
        view.findViewById(R.id.loan_schedule).setOnClickListener(new LoanPopupScheduleClickListener(this));
        // The schedule action is shown only when the loan's showSchedule flag is set.
        view.findViewById(R.id.loan_schedule).setVisibility(loan.showSchedule ? View.VISIBLE : View.GONE);

        // The icon is enabled while the close date is null or empty.
        view.findViewById(R.id.icon).setEnabled(TextUtils.isEmpty(loan.getCloseDate()));
        ((TextView) view.findViewById(R.id.name)).setText(loan.name);
        ((TextView) view.findViewById(R.id.date)).setText(
                getString(R.string.loan_contract_number, loan.number, loan.date));

        ViewGroup detailsGroup = view.findViewById(R.id.details);
        inflater.inflate(R.layout.fragment_deposit_info, detailsGroup);
        // inflate with a parent returns that parent, so the newly added layout is found as the
        // group's last child.
        PropsHelper helper = new PropsHelper((LinearLayout) detailsGroup.getChildAt(detailsGroup.getChildCount() - 1));

        // A missing currency is formatted from an empty code, so the sums are still shown.
        String currency = NumberUtils.formatCurrencyWithSpace(loan.currency != null ? loan.currency.code : "");
        helper.addDetailSumWithText(R.string.loan_next_amount, loan.nextPaymentAmount, currency,
                getString(R.string.loan_amount_to_date, loan.nextPaymentDate), true);
        helper.addDetailSum(R.string.loan_current_expiration, AppUtils.getAllOverdue(loan.additionalInfo), currency, true, true);
        String interestRate = NumberUtils.formatPercent(loan.interestRate);
        // formatPercent may give null, and then both rate rows are left out.
        if (interestRate != null) {
            // The rate is added as a label row and a small sum row. Each is found as the last
            // child just inflated into the helper's layout.
            View.inflate(helper.layout.getContext(), R.layout.props_name, helper.layout);
            TextView descTextView = (TextView) helper.layout.getChildAt(helper.layout.getChildCount() - 1);
            descTextView.setText(R.string.loan_interest_rate);
            descTextView.setTextColor(descTextView.getCurrentTextColor());
            View.inflate(helper.layout.getContext(), R.layout.props_sum_small, helper.layout);
            TextView interestValue = (TextView) helper.layout.getChildAt(helper.layout.getChildCount() - 1);
            interestValue.setText(interestRate);
            interestValue.setTextColor(interestValue.getCurrentTextColor());
        }
        // Main debt breakdown: total with all charges, principal and interest, all read from
        // additionalInfo.mainDebt.
        helper.addDetailSum(R.string.loan_amount_with_all_charges, loan.additionalInfo.mainDebt.amountWithAllCharges, currency, false);
        helper.addDetailSum(R.string.loan_amount_base, loan.additionalInfo.mainDebt.principalAmount, currency, false);
        helper.addDetailSum(R.string.loan_amount_base_charge, loan.additionalInfo.mainDebt.amountOfInterest, currency, false);

        return view;
    }

    @Override
    public ViewStateInterface getViewState() {
        // This popup keeps no view state, so null is returned.
        return null;
    }
}
