/*
 * Popup that shows one deposit, passed under "deposit_key": a header with name, contract number
 * and open date, then one info page per deposit account inside a ViewAnimator. With more than one
 * account, a currency tab is added per account and selecting a tab shows the page at the same
 * position. The details row opens DepositPropsFragment for the same deposit via innerClick.
 * Because getViewState returns null, inherited progress calls do nothing and inherited error
 * messages appear as dialogs.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static ru.taltavia.faktura.jur.utils.NumberUtils.formatSumCurrency;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.DepositAccount;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class DepositPopupFragment extends PopupFragment implements TabLayout.OnTabSelectedListener {
    /**
     * Mask for account numbers: groups of 5, 3, 1, 4, 7 and 5 characters joined by non-breaking
     * spaces, so a number does not wrap inside a group.
     */
    private static final String MASK = "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####";

    public ViewAnimator viewAnimator;
    public Deposit deposit;

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The deposit layout is inflated into the content container set up by the superclass's
        // onCreateView.
        inflater.inflate(R.layout.fragment_popup_deposit, content);

        deposit = getArguments() != null ? (Deposit) getArguments().getParcelable("deposit_key") : null;
        // Without a deposit argument, only the bare popup frame is returned.
        if (deposit == null) return view;

        view.findViewById(R.id.deposit_details).setOnClickListener(this);
        // The icon is disabled for closed deposits.
        view.findViewById(R.id.icon).setEnabled(!deposit.closed);
        ((TextView) view.findViewById(R.id.name)).setText(deposit.getDisplayName());
        ((TextView) view.findViewById(R.id.date)).setText(
                getString(R.string.deposit_contract_number,
                        deposit.number, deposit.openDate));
        viewAnimator = view.findViewById(R.id.view_animator);

        // Tabs appear only for two or more accounts; a single account gets one page and no tabs.
        final boolean showTabs = deposit.depositAccountsList != null && deposit.depositAccountsList.size() > 1;
        final TabLayout tabLayout = view.findViewById(R.id.currency_tabs);
        if (deposit.depositAccountsList == null) return view;
        for (DepositAccount account : deposit.depositAccountsList) {
            if (showTabs) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(account.currency.code);
                tabLayout.addTab(tab);
            }

            // Each account's page is appended as the last child, so page index equals tab
            // position; the third account is child 2 and tab 2.
            inflater.inflate(R.layout.fragment_deposit_info, viewAnimator);

            // The close date belongs to the deposit, not the account. When it is set, the current
            // amount and next interest rows are left out for every account.
            boolean closeDate = !TextUtils.isEmpty(deposit.closeDate);

            View depositView = viewAnimator.getChildAt(viewAnimator.getChildCount() - 1);
            PropsHelper helper = new PropsHelper((LinearLayout) depositView);
            String currency = NumberUtils.formatCurrencyWithSpace(account.currency.code);
            if (!closeDate) {
                helper.addDetailSum(R.string.deposit_amount, account.currentAmount, currency, true);
                helper.addDetailSumWithText(R.string.deposit_next_amount_date, account.nextInterestAmount, currency,
                        getString(R.string.deposit_amount_to_date, deposit.nextInterestPayDate), true);
            }
            helper.addPropsView(R.string.deposit_account_number, AppUtils.mask(account.number, MASK, true));

            String value = NumberUtils.formatPercent(account.interestRate);
            if (!TextUtils.isEmpty(account.interestRateComment))
                value += " (" + account.interestRateComment + ")";
            helper.addPropsView(R.string.deposit_interest_rate, value);

            // Credit limits use their own currency when one is given, else the account currency.
            // With only a minimum, the row reads "from …" plus a trailing space; with neither, the
            // row is still added with empty text.
            final Currency creditAmountsCurrency = account.creditAmountsCurrency != null ? account.creditAmountsCurrency : account.currency;
            String c = NumberUtils.formatCurrencyWithSpace(creditAmountsCurrency.code);
            value = "";
            if (account.minimumCreditAmount != null)
                value += getString(R.string.deposit_credit_from, formatSumCurrency(account.minimumCreditAmount, c)) + " ";
            if (account.maximumCreditAmount != null)
                value += getString(R.string.deposit_credit_to, formatSumCurrency(account.maximumCreditAmount, c));
            helper.addPropsView(R.string.deposit_credit_amount, value);
            helper.addPropsView(R.string.deposit_available_withdrawal, formatSumCurrency(account.availableWithdrawalAmount, currency));
            helper.addPropsView(R.string.deposit_initial_amount, formatSumCurrency(account.amount, currency));
            helper.addPropsView(R.string.deposit_interest_paid, formatSumCurrency(account.interestPaid, currency));
            helper.addPropsView(R.string.deposit_interest_payment_account, AppUtils.mask(account.interestAccountNumber, MASK, true));
            helper.addPropsView(R.string.deposit_minimum_balance, formatSumCurrency(account.minimumBalance, currency));
            helper.addPropsView(R.string.deposit_maximum_balance, formatSumCurrency(account.maximumBalance, currency));
            helper.addPropsView(R.string.deposit_withholding_tax, formatSumCurrency(account.withholdingTax, currency));
        }

        // Without tabs the ViewAnimator keeps showing its first child, the only page.
        if (showTabs) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other click is left to PopupFragment.
        if (R.id.deposit_details == v.getId()) {
            Fragment fragment = new DepositPropsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("deposit_key", deposit);
            fragment.setArguments(bundle);
            innerClick(fragment);
        } else super.onClick(v);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position is used directly as the child index, relying on the pages being added in
        // the same order as the tabs.
        viewAnimator.setDisplayedChild(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
