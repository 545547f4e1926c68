/*
 * Shows the details of one deposit as label and value rows. The deposit comes in through the
 * arguments under "deposit_key". On first creation the screen fetches fresh details by its
 * persistentId. DepositRequestListener then writes the result back into the same argument before
 * calling showProps, so a recreated screen draws straight from the arguments with no new request.
 * showProps adds rows through PropsHelper into viewState's content view and then switches
 * viewState to its content.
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
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetDepositRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.request.Request;

public class DepositPropsFragment extends DataDroidFragment {

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_props, container, false);
        viewState = new ViewState(root, savedInstanceState, true);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(root.findViewById(R.id.content));

        Deposit deposit = null;
        if (getArguments() != null)
            deposit = getArguments().getParcelable("deposit_key");

        // Without an arguments bundle, or without a parcelled deposit in it, the screen shows only
        // the empty message.
        if (deposit != null) {
            // savedInstanceState is null only on first creation. On recreation the argument holds
            // either the original deposit or the one DepositRequestListener stored there, and it
            // is drawn without a network call.
            if (savedInstanceState == null) {
                Request request = new GetDepositRequest(deposit.persistentId);
                request.listener = new DepositRequestListener(this);
                sendRequest(request);
            } else {
                showProps(deposit);
            }
        } else {
            viewState.setEmptyShow(R.string.no_info_from_bank);
        }

        return root;
    }

    /**
     * Expects viewState.content to be a LinearLayout. Each addPropsView call appends one row, so
     * the order of the calls below is the order on screen.
     */
    public final void showProps(Deposit deposit) {
        PropsHelper helper = new PropsHelper((LinearLayout) viewState.content);

        Bank bank = BanksHelper.getCurrentBank();
        // The bank rows appear only when BanksHelper returns a current bank.
        if (bank != null) {
            helper.addPropsView(R.string.account_props_bank, bank.name);
            helper.addPropsView(R.string.account_props_bic, bank.bic);
            // The mask splits the correspondent account into digit groups joined by non-breaking
            // spaces, so the number does not wrap inside a group.
            String ks = AppUtils.mask(bank.correspondentAccount, "#####\u00A0###\u00A0#\u00A0####\u00A0#######\u00A0#####", true);
            helper.addPropsView(R.string.account_props_ks, ks);
        }

        String deposit_contract = getString(R.string.deposit_contract_number, deposit.number, deposit.openDate);
        helper.addPropsView(R.string.deposit_contract, deposit_contract);

        // Stays null when the deposit has no account list, and that null is passed to addPropsView
        // as it is.
        String currency = null;
        if (deposit.depositAccountsList != null) {
            String[] cur = new String[deposit.depositAccountsList.size()];

            for (int i = 0; i < deposit.depositAccountsList.size(); i++) {
                Currency curr = deposit.depositAccountsList.get(i).currency;
                // When Currency.isRu accepts an account's code, that account shows the currency's
                // toString; otherwise it shows the raw code. Two accounts whose codes isRu
                // rejects, say USD and EUR, give the row "USD, EUR".
                cur[i] = Currency.isRu(curr.code) ? curr.toString() : curr.code;
            }
            currency = AppUtils.joinWith(", ", cur);
        }
        helper.addPropsView(R.string.deposit_currency, currency);

        helper.addPropsView(R.string.deposit_interest_period, deposit.capitalizationPeriod);

        helper.addPropsView(R.string.deposit_expiration_time, String.valueOf(deposit.contractPeriod));

        // TextUtils.isEmpty is true for both null and "", so the payment period row is skipped
        // unless an end date is present. The start date is not checked.
        if (!TextUtils.isEmpty(deposit.creditEnabledPeriodEnd)) {
            String interest_payment_period = PropsHelper.createPeriodText(getContext(), deposit.creditEnabledPeriodStart, deposit.creditEnabledPeriodEnd);
            helper.addPropsView(R.string.deposit_interest_payment_period, interest_payment_period);
        }

        helper.addPropsView(R.string.deposit_prolongations_number, String.valueOf(deposit.prolongations));

        helper.addPropsView(R.string.deposit_last_prolongation_date, deposit.lastProlongationDate);

        // The conversion mode row needs at least two accounts; a null list or a single account
        // skips it.
        boolean mode = deposit.depositAccountsList != null && deposit.depositAccountsList.size() > 1;
        if (mode)
            helper.addPropsView(R.string.deposit_conversion_mode, deposit.conversionMode);

        helper.addPropsView(R.string.deposit_last_payout_date, deposit.lastInterestPayDate);

        helper.addPropsView(R.string.deposit_expiration_date, deposit.expiryDate);

        // The close-date label is a format string, and here it is filled with an empty string so
        // the label carries no inserted value.
        helper.addPropsView(getString(R.string.deposit_close_date, ""), deposit.closeDate);

        viewState.setContentShow();
    }

    /**
     * Receives the GetDepositRequest result. It passes null to the base constructor in place of a
     * SwipeRefreshLayout because this screen has none.
     */
    public static class DepositRequestListener extends InsteadOfContentRequestListener<DepositPropsFragment> {

        public DepositRequestListener(DepositPropsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Drops the result once the fragment has no activity, since showProps calls getString
            // and updates views.
            if (fragment.getActivity() == null)
                return;

            Deposit deposit = bundle.getParcelable("json/deposit/get");
            if (fragment.getArguments() != null && deposit != null) {
                // Storing the fetched deposit in the arguments lets a recreated screen show it
                // without fetching again. If there is no arguments bundle, nothing is stored or
                // shown.
                fragment.getArguments().putParcelable("deposit_key", deposit);
                fragment.showProps(deposit);
            }
        }
    }
}
