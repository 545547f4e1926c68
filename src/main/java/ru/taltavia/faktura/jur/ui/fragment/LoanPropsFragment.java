/*
 * Builds a read-only loan terms screen from the Loan parcel passed in the arguments under
 * "loan_key". onCreateView inflates the layout and wraps it in a ViewState. It then feeds rows
 * into a PropsHelper bound to the content layout in a fixed order: general terms, then the
 * main-debt block, then the current-debt block. Each debt block is added only when LoanInfo holds
 * that debt, and all amounts use one currency symbol derived once from the loan. Without a loan,
 * the ViewState shows the empty message instead of content.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Debt;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.model.LoanInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class LoanPropsFragment extends DataDroidFragment {
	public ViewState viewState;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ViewState is built right after inflation because the content container used by
		// PropsHelper and the final content/empty switch both come from it.
		View root = inflater.inflate(R.layout.fragment_product_props, container, false);
		viewState = new ViewState(root, savedInstanceState, true);
		final Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.loan_terms);
		toolbar.setNavigationOnClickListener(v -> {
			getActivity().onBackPressed();
		});
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(root.findViewById(R.id.content));

		// Missing arguments give a null loan, which ends in the empty state below rather than a
		// crash.
		Loan loan = (getArguments() != null) ? getArguments().getParcelable("loan_key") : null;

		if (loan != null) {
			final PropsHelper propsHelper = new PropsHelper((LinearLayout) viewState.content);
			// One symbol is formatted for the whole screen; a missing currency falls back to an
			// empty code, which is passed to the formatter as is.
			final String currencySymbol = NumberUtils.formatCurrencyWithSpace(loan.currency != null ? loan.currency.code : "");
			LoanInfo info = loan.additionalInfo;
			// Both debts are null when additionalInfo is missing, which drops both debt sections.
			Debt mainDebt = info != null ? info.mainDebt : null;
			Debt debt = info != null ? info.currentDebt : null;

			propsHelper.addTitle(R.string.loan_info_title);
			// loan.terms is dereferenced without a check, so a loan passed here must carry its
			// terms.
			propsHelper.addPropsView(R.string.loan_name, loan.terms.assignment);
			propsHelper.addPropsView(R.string.loan_data, loan.terms.dateOfIssue);
			propsHelper.addPropsView(R.string.loan_cloase, loan.getCloseDate());
			propsHelper.addPropsView(R.string.loan_planned_date, loan.terms.planedCloseDate);
			propsHelper.addPropsView(R.string.loan_amount, NumberUtils.formatSumCurrency(loan.terms.amount, currencySymbol));
			propsHelper.addPropsView(R.string.loan_interest_rate_percent, NumberUtils.formatPercent(loan.interestRate));
			propsHelper.addPropsView(R.string.loan_preferential, loan.terms.gracePeriodComment);
			String gracePeriod = loan.terms.interestGracePeriod;
			// shown only when the grace period is a number
			String gracePeriodPercent = null;
			// Example: "12.5" parses, so the row shows the percentFormat output followed by "%"; a
			// text value such as "three months" throws NumberFormatException and leaves
			// gracePeriodPercent null.
			if (!TextUtils.isEmpty(gracePeriod)) {
				boolean isDouble;
				try {
					Double.parseDouble(gracePeriod);
					isDouble = true;
				} catch (NumberFormatException | NullPointerException ex) {
					isDouble = false;
				}
				if (isDouble) {
					// The string is parsed a second time here; the first parse only served as the
					// test.
					gracePeriodPercent = NumberUtils.percentFormat.format(Double.parseDouble(gracePeriod)) + "%";
				}
			}
			propsHelper.addPropsView(R.string.loan_preferential_amount, gracePeriodPercent);
			propsHelper.addPropsView(R.string.loan_number, loan.terms.repayAccountNumber);
			// The main block adds the total with all charges and the interest for the current
			// period, which the current block lacks.
			if (mainDebt != null) {
				propsHelper.addTitle(R.string.loan_info_main);
				propsHelper.addPropsView(R.string.loan_amount_with_all_charges, NumberUtils.formatSumCurrency(mainDebt.amountWithAllCharges, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_base, NumberUtils.formatSumCurrency(mainDebt.principalAmount, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_base_charge, NumberUtils.formatSumCurrency(mainDebt.amountOfInterest, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_expire_base_charge, NumberUtils.formatSumCurrency(mainDebt.overduePrincipalAmount, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_expire_percent, NumberUtils.formatSumCurrency(mainDebt.amountOfOverdueInterest, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_percent_charge, NumberUtils.formatSumCurrency(mainDebt.interestForCurrent, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_penalty_long, NumberUtils.formatSumCurrency(mainDebt.penaltyForFulfilment, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_penalty, NumberUtils.formatSumCurrency(mainDebt.amountOfPenalty, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_other, NumberUtils.formatSumCurrency(mainDebt.otherCharges, currencySymbol));
			}
			// The current block starts with the amount due and its scheduled date, then repeats
			// most of the main block's breakdown.
			if (debt != null) {
				propsHelper.addTitle(R.string.loan_info_current);
				propsHelper.addPropsView(R.string.loan_amount_next_date, NumberUtils.formatSumCurrency(debt.amount, currencySymbol));
				propsHelper.addPropsView(R.string.loan_next_date, debt.scheduledDate);
				propsHelper.addPropsView(R.string.loan_amount_base, NumberUtils.formatSumCurrency(debt.principalAmount, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_base_charge, NumberUtils.formatSumCurrency(debt.amountOfInterest, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_expire_base_charge, NumberUtils.formatSumCurrency(debt.overduePrincipalAmount, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_expire_percent, NumberUtils.formatSumCurrency(debt.amountOfOverdueInterest, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_penalty_long, NumberUtils.formatSumCurrency(debt.penaltyForFulfilment, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_penalty, NumberUtils.formatSumCurrency(debt.amountOfPenalty, currencySymbol));
				propsHelper.addPropsView(R.string.loan_amount_other, NumberUtils.formatSumCurrency(debt.otherCharges, currencySymbol));
			}
			// Content is shown once all rows are added, even when both debt sections were skipped.
			viewState.setContentShow();
		} else {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		}

		return root;
	}
}
