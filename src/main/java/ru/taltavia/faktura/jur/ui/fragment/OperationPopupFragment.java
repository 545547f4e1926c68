/*
 * Shows a popup with the details of one operation taken from the fragment arguments, treated as
 * either a Payment or a Motion, and offers the actions allowed for it. onCreateView fills
 * collapsible sections for the counterparty and budget fields. For payments it also requests the
 * payment history, which comes back through StatesRequestListener into setStates and is kept
 * across instance-state saves. onClick dispatches the action buttons using the Action stored in
 * each button's tag. Signing or sending starts a confirm request and, when needed, a commission
 * request, and the confirmation screen opens only after both the confirmation data and the
 * commission are ready.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CommissionRequest;
import ru.taltavia.faktura.jur.api.network.request.ConfirmPayment;
import ru.taltavia.faktura.jur.api.network.request.DeletePayment;
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest;
import ru.taltavia.faktura.jur.api.network.request.RevokePayment;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.Budget;
import ru.taltavia.faktura.jur.model.ClientAccount;
import ru.taltavia.faktura.jur.model.CommissionInfo;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.PaymentConfirmationInfo;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.ui.dialog.RevokeDialog;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Receives commission results through onCommissionReceived and confirmation-related callbacks such
 * as addOtpMessage and showCustomErrorDialog; the two flows meet in showConfirmFragmentIfReady.
 */
public class OperationPopupFragment extends PopupFragment
        implements CommissionInfo.Listener, DataDroidFragment.ConfirmListener {

    /**
     * True once no commission is needed or the commission has arrived; reset to false after the
     * confirm screen is shown, so the same data cannot open it twice.
     */
    public boolean isCommissionReady;
    /**
     * Built in showCustomErrorDialog when the server asks for confirmation and cleared at the
     * start of each sign or send; null means no confirmation is pending.
     */
    public Bundle confirmBundle;
    /**
     * Stays null when no commission was requested, in which case the confirm screen gets no
     * commission text.
     */
    public CommissionInfo commissionInfo;

    /**
     * Payment history from the server, saved and restored under the same key as the request name;
     * entry 0 is never inflated into the expandable list.
     */
    public ArrayList<State> states;
    public StateView stateView;
    public Operation operation;
    public ViewState viewState;

    /**
     * Each section stays null when its data is absent, but onClick only reaches it through click
     * listeners that are set in the same branch that assigns it.
     */
    public ExpandableLayout accountDetailsView;
    public ExpandableLayout paymentDetailsView;
    public ExpandableLayout stateList;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Static listener that reads the history list out of the response bundle under the request's
     * name and hands it to setStates.
     */
    public static class StatesRequestListener extends OverContentRequestListener<OperationPopupFragment> {
        public StatesRequestListener(OperationPopupFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle response) {
            ArrayList<State> states = response.getParcelableArrayList("json/getPaymentHistory");
            fragment.setStates(states);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate so the revoke reason posted under the "revoke" key is received;
        // it sends a RevokePayment with that reason and a listener built for Action.REVOKE.
        getParentFragmentManager().setFragmentResultListener("revoke", this, (requestKey, result) -> {
            if ("revoke".equals(requestKey)) {
                String reason = result.getString("reason");
                Request request = new RevokePayment(operation.id, reason);
                request.listener = createListener(Action.REVOKE);
                sendRequest(request);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout goes into the content container provided by the parent PopupFragment, which
        // all later lookups search.
        inflater.inflate(R.layout.fragment_popup_operation, content);

        Bundle args = getArguments();
        // The operation arrives as a parcelable under "detail_operation_key".
        operation = args != null ? args.getParcelable("detail_operation_key") : null;
        viewState = new ViewState(view, savedInstanceState, false);

        Budget budget = operation.budget;
        TextView title = content.findViewById(R.id.title);
        TextView date = content.findViewById(R.id.date);
        date.setText(getString(R.string.operation_from_date, operation.getDate()));

        // Payments show only their number, while other operations also show their document name.
        if (isPayment()) {
            title.setText(getString(R.string.payment_with_number, operation.number));
        } else {
            title.setText(getString(R.string.operation_type_number, operation.docName, operation.number));
        }

        View accountOtherView = content.findViewById(R.id.account_other);
        // The title reads payee for a debit and payer otherwise; the row toggles its hidden
        // details in onClick.
        ClientAccount account = operation.getOtherAccount();
        if (account != null) {
            int titleRes = operation.isDebit() ? R.string.payment_payee : R.string.payment_payer;
            TextView textView = accountOtherView.findViewById(R.id.title);
            textView.setText(titleRes);
            accountOtherView.setOnClickListener(this);
            textView = accountOtherView.findViewById(R.id.name);
            textView.setText(account.name);
            accountDetailsView = content.findViewById(R.id.account_details);
            PropsHelper.addPropsView(accountDetailsView.getContext().getString(R.string.operation_inn),
                    account.inn, accountDetailsView);
            PropsHelper.addPropsView(accountDetailsView.getContext().getString(R.string.operation_kpp),
                    account.kpp, accountDetailsView);
            PropsHelper.addPropsView(accountDetailsView.getContext().getString(R.string.operation_account),
                    account.getAccount(), accountDetailsView);
            PropsHelper.addPropsView(accountDetailsView.getContext().getString(R.string.operation_bank),
                    account.bank, accountDetailsView);
            // Uses the same horizontal margin as the budget section's trailing space.
            int margin = Metrics.getDimensionPixelSize(R.dimen.horizontal_margin);
            // The spacer adds a bottom margin under the expanded details.
            accountDetailsView.addView(new Space(accountDetailsView.getContext()),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin));
        }
        // Without a counterparty the whole row is hidden and accountDetailsView stays null.
        accountOtherView.setVisibility(account != null ? View.VISIBLE : View.GONE);

        View paymentGroup = content.findViewById(R.id.payment_group);
        // Budget fields go into a separate collapsible section, toggled through the payment_other
        // row.
        if (budget != null) {
            paymentGroup.findViewById(R.id.payment_other).setOnClickListener(this);
            paymentDetailsView = content.findViewById(R.id.payment_details);
            PropsHelper helper = new PropsHelper(paymentDetailsView);
            helper.addPropsView(R.string.operation_sender_status, budget.payerType);
            helper.addPropsView(R.string.operation_kbk, budget.budgetCode);
            helper.addPropsView(R.string.operation_oktmo, budget.regionCode);
            helper.addPropsView(R.string.operation_payment_reason, budget.paymentReason);
            helper.addPropsView(R.string.operation_tax_period, budget.taxPeriod);
            helper.addPropsView(R.string.operation_document_number, budget.docNumber);
            helper.addPropsView(R.string.operation_document_date, budget.docDate);
            helper.addPropsView(R.string.operation_code_of_customs_authority, budget.paymentType);
            helper.addPropsView(R.string.operation_uin, budget.UIN);
            helper.addPropsView(R.string.operation_budget_code, budget.code);
            helper.addSpace(LinearLayout.LayoutParams.MATCH_PARENT, Metrics.getDimensionPixelSize(R.dimen.horizontal_margin));
        }
        paymentGroup.setVisibility(budget != null ? View.VISIBLE : View.GONE);

        LinearLayout info = content.findViewById(R.id.other_info);
        // The own-account name carries a from or to label depending on isDebit, and its number is
        // added on an unlabeled row beneath it.
        ClientAccount ownAccount = operation.getOwnAccount();
        if (ownAccount != null) {
            int titleRes = operation.isDebit() ? R.string.account_from : R.string.account_to;
            PropsHelper.addPropsView(info.getContext().getString(titleRes), ownAccount.name, info);
            PropsHelper.addPropsView(null, ownAccount.getAccount(), info);
        }
        PropsHelper.addPropsView(info.getContext().getString(R.string.operation_purpose), operation.purpose, info);

        TextView sum = content.findViewById(R.id.sum);
        // The local Payment cast shadows the field; the sum below uses this.operation explicitly.
        if (isPayment()) {
            Payment operation = (Payment) this.operation;
            stateView = content.findViewById(R.id.state);
            stateList = content.findViewById(R.id.state_list);
            stateView.setStates(operation, null, getActivity());
            UiUtils.tintProgressBar((ProgressBar) content.findViewById(R.id.state_progress), R.color.color_accent);
            // A fresh start fetches the history, whereas after recreation the saved list is reused
            // and the rows are rebuilt at once, so no second request is made.
            if (savedInstanceState == null) {
                Request request = new GetStatesRequest("json/getPaymentHistory");
                request.appendParameter("docId", operation.id);
                request.listener = new StatesRequestListener(this);
                // Tracked in requestList as well as executed through the request manager.
                requestList.add(request);
                ((DataDroidFragment) this).mRequestManager.execute(request);
            } else {
                setStates(savedInstanceState.getParcelableArrayList("json/getPaymentHistory"));
                inflateStateList();
            }
            // Any processCode other than 0 or 1 leaves NONE, so no sign or send button is added.
            Action action = Action.NONE;
            ViewGroup details = content.findViewById(R.id.details);

            // 0 - payment waits for signing, 1 - payment waits for sending
            switch (operation.processCode) {
                case 0:
                    action = Action.SIGN;
                    break;
                case 1:
                    action = Action.SEND;
                    break;
            }

            if (action != Action.NONE) {
                addAction(details, action);
            }
            // Edit and copy also need a known paymentType; buttons appear in the order these
            // checks run.
            if (operation.editingAllowed && (operation.paymentType != null)) {
                addAction(details, Action.EDIT);
            }
            if (operation.copyingAllowed && (operation.paymentType != null)) {
                addAction(details, Action.COPY);
            }
            if (operation.deletionAllowed) {
                addAction(details, Action.DELETE);
            }
            if (operation.revocationAllowed) {
                addAction(details, Action.REVOKE);
            }
            // The actions area is made visible only when at least one button was added.
            if (details.getChildCount() > 0) {
                details.setVisibility(View.VISIBLE);
            }

            ImageView typeView = content.findViewById(R.id.icon);
            UiUtils.setPaymentTypeIcon(typeView, operation.paymentType);
            // A payment sum is unsigned and drawn in the primary text color, while a motion sum
            // below is signed and colored by its amount.
            sum.setText(NumberUtils.formatSumCur(
                    this.operation.getAmount(), this.operation.getCurrencyCode()));
            sum.setTextColor(UiUtils.PRIMARY_TEXT);
        } else {
            content.findViewById(R.id.state_group).setVisibility(View.GONE);
            content.findViewById(R.id.icon).setVisibility(View.GONE);
            sum.setText(NumberUtils.formatSignedSumCur(
                    operation.getAmount(), operation.getCurrencyCode()));
            sum.setTextColor(UiUtils.getSumColor(operation.getAmount()));
            // For a motion, the copy button is relabelled as repeat for a debit and reply
            // otherwise.
            if (((Motion) operation).canRepeatPay) {
                ViewGroup details = content.findViewById(R.id.details);
                TextView tv = addAction(details, Action.COPY);
                tv.setText(operation.isDebit() ? R.string.action_repeat : R.string.action_reply);
            }
            ViewGroup details = content.findViewById(R.id.details);
            // Every motion gets an export button, added after any repeat or reply button.
            addAction(details, Action.EXPORT);
        }
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The history is stored even when null, and onCreateView then passes null to setStates on
        // restore.
        outState.putParcelableArrayList("json/getPaymentHistory", states);
    }

    /**
     * Returns false when there are no arguments or the flag is missing.
     */
    public final boolean isPayment() {
        return getArguments() != null && getArguments().getBoolean("is_payment_key", false);
    }

    /**
     * Returns null for non-payments; all callers use actions that are added only in the payment
     * branch.
     */
    public final TransferFragment.TransferListener createListener(Action action) {
        if (isPayment()) {
            return new TransferFragment.TransferListener(this, new PaymentConfirmationInfo(
                    (Payment) operation, action, getClass().getSimpleName()));
        }
        return null;
    }

    public final TextView addAction(ViewGroup details, Action action) {
        // Inflating with details as root appends the new view, so the last child is the button
        // just added; its tag carries the Action read back in onClick.
        View.inflate(details.getContext(), R.layout.operation_action, details);
        TextView textView = (TextView) details.getChildAt(details.getChildCount() - 1);
        textView.setOnClickListener(this);
        textView.setTag(action);
        textView.setText(action.name);
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_other:
                // The arrow turns toward the state the section is about to reach, since toggle
                // runs after the rotation, over 300 ms.
                AnimUtils.rotate(v.findViewById(R.id.arrow_account), !accountDetailsView.isExpanded, 300);
                accountDetailsView.toggle();
                break;
            case R.id.payment_other:
                AnimUtils.rotate(v.findViewById(R.id.arrow_payment), !paymentDetailsView.isExpanded, 300);
                paymentDetailsView.toggle();
                break;
            case R.id.state_view:
                // History rows are inflated lazily on the first open, and the toggle is posted so
                // it runs after the new rows have been attached.
                if (states != null && stateList.getChildCount() == 0) {
                    inflateStateList();
                    stateList.post(() -> stateList.toggle());
                } else {
                    stateList.toggle();
                }
                AnimUtils.rotate(v.findViewById(R.id.arrow_state), !stateList.isExpanded, 300);
                break;
            case R.id.action_btn:
                MainActivity activity = (MainActivity) getActivity();
                // Clicks arriving after the fragment has left its activity are ignored.
                if (activity == null) {
                    return;
                }
                final Action action = (Action) v.getTag();
                switch (action) {
                    case DELETE:
                        // Deletion asks first; the positive button comes back to
                        // onPositiveButtonClicked with R.id.action_btn as its code.
                        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                        builder.mMessageId = R.string.action_delete_warning;
                        builder.mPositiveButtonTextId = action.name;
                        builder.setRequestCode(R.id.action_btn).show();
                        break;
                    case COPY:
                        if (isPayment()) {
                            Fragment fragment = TransferFragment.newInstance(action, operation.id, null);
                            innerClick(fragment);
                        } else {
                            // A motion copy passes the motion id and the account id from the
                            // arguments, or -1 when they are absent, under the request-name keys.
                            long id = operation.id;
                            Bundle args = getArguments();
                            long requestId = args != null
                                    ? args.getLong("json/getAccount", -1)
                                    : -1;
                            Fragment fragment = new TransferFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("json/getMotions", id);
                            bundle.putLong("json/getAccount", requestId);
                            fragment.setArguments(bundle);
                            innerClick(fragment);
                        }
                        break;
                    case EDIT:
                        innerClick(TransferFragment.newInstance(action, operation.id, operation.number));
                        break;
                    case SIGN:
                    case SEND:
                        // The old confirmation data is dropped so a stale bundle cannot open the
                        // confirm screen for this new request.
                        confirmBundle = null;
                        Request request = new ConfirmPayment(operation.id, action);
                        request.listener = createListener(action);
                        sendRequest(request);
                        Payment payment = (Payment) operation;
                        // The commission counts as ready when the payment does not allow a
                        // commission request or is an own transfer inside the bank; for example,
                        // an allowed request on another payment type leaves it false and sends a
                        // CommissionRequest alongside the confirm request.
                        boolean selfTransfer = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(payment.paymentType);
                        isCommissionReady = !payment.commissionRequestAllowed || selfTransfer;
                        if (!isCommissionReady) {
                            commissionInfo = null;
                            Request commissionRequest = new CommissionRequest(operation.id);
                            commissionRequest.listener = new TransferFragment.CommissionListener(this);
                            sendRequest(commissionRequest);
                        }
                        break;
                    case REVOKE:
                        // The chosen reason comes back through the "revoke" result listener
                        // registered in onCreate.
                        RevokeDialog dialog = new RevokeDialog();
                        dialog.show(activity.getSupportFragmentManager(), "up");
                        break;
                    case EXPORT:
                        Fragment fragment = SendMotionsFragment.newInstance(operation);
                        innerClick(fragment);
                        break;
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Does nothing until both the history and the list view exist; for three history entries it
     * adds two StateView rows, for entries 1 and 2.
     */
    public final void inflateStateList() {
        if (states == null || stateList == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(stateList.getContext());
        for (int i = 1; i < states.size(); ++i) {
            inflater.inflate(R.layout.item_state, stateList);
            ((StateView) stateList.getChildAt(stateList.getChildCount() - 1))
                    .setState(states.get(i));
        }
    }

    @Override
    public boolean onHandleRequest(CustomRequestException e, Request request) {
        return false;
    }

    @Override
    public boolean onPositiveButtonClicked(int code) {
        // Only the delete warning uses this code, so a positive answer sends DeletePayment; other
        // codes go to the parent class.
        if (code == R.id.action_btn) {
            Request request = new DeletePayment(operation.id);
            request.listener = createListener(Action.DELETE);
            sendRequest(request);
            return true;
        }
        return super.onPositiveButtonClicked(code);
    }

    @Override
    public void onCommissionReceived(CommissionInfo info) {
        // Marks the commission ready, so if the confirmation data already arrived the confirm
        // screen opens now.
        commissionInfo = info;
        isCommissionReady = true;
        showConfirmFragmentIfReady();
    }

    @Override
    public boolean addOtpMessage(OtpMessage otpMessage) {
        // Puts the one-time code into the pending confirmation arguments; confirmBundle is null
        // when no confirmation is waiting.
        return ConfirmFragment.setOtpToArguments(confirmBundle, otpMessage);
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request request, int id) {
        // error code 1 means the operation needs confirmation
        if (e.errorCode == 1) {
            // Keeps the server message, the request and the error details for the confirm screen;
            // while the commission is still pending, progress is shown and the screen waits for
            // onCommissionReceived.
            confirmBundle = new Bundle();
            ConfirmFragment.putArguments(confirmBundle, e.getMessage(), request, e.details);
            if (!isCommissionReady) {
                viewState.progressShow();
            }
            showConfirmFragmentIfReady();
            return true;
        }
        // Any other error code goes to the default dialog handling.
        return super.showCustomErrorDialog(e, request, id);
    }

    /**
     * Called from both the confirmation and the commission paths, so whichever arrives second
     * opens the screen; a missing activity leaves everything pending.
     */
    public final void showConfirmFragmentIfReady() {
        MainActivity activity = (MainActivity) getActivity();
        if (isCommissionReady && confirmBundle != null && activity != null) {
            // The commission is formatted in the operation's currency, or omitted when none was
            // fetched.
            String commission = commissionInfo != null
                    ? commissionInfo.getDisplayValue(operation.getCurrencyCode())
                    : null;
            activity.showConfirmFragment(this, confirmBundle, commission, R.string.payment_commission);
            // Clearing the ready flag and hiding progress ends this confirmation round.
            isCommissionReady = false;
            viewState.progressHide();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Arrows are set without animation, using a duration of 0, to match the expanded state the
        // sections restored.
        if (accountDetailsView != null) {
            AnimUtils.rotate(content.findViewById(R.id.arrow_account), accountDetailsView.isExpanded, 0);
        }
        if (paymentDetailsView != null) {
            AnimUtils.rotate(content.findViewById(R.id.arrow_payment), paymentDetailsView.isExpanded, 0);
        }
        if (stateList != null) {
            AnimUtils.rotate(content.findViewById(R.id.arrow_state), stateList.isExpanded, 0);
        }
    }

    public final void setStates(ArrayList<State> states) {
        this.states = states;
        if (states != null) {
            // With only one entry there is nothing to expand, so the history row stays unclickable
            // and its arrow stays hidden.
            if (states.size() > 1) {
                content.findViewById(R.id.state_view).setOnClickListener(this);
                content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
            }
            // The rows are applied 350 ms later while isSettlingState() is true, and on the next
            // message loop pass otherwise.
            int delay = isSettlingState() ? 350 : 0;
            content.postDelayed(new SetStatesRunnable(this, states), delay);
        }
        // The spinner is hidden even for a null list, so a missing history does not keep loading.
        content.findViewById(R.id.state_progress).setVisibility(View.GONE);
    }
}
