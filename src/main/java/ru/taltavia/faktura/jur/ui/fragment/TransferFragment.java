/*
 * Builds and submits a money transfer form. The form request is chosen from the fragment
 * arguments: an existing payment to edit or copy, a payment type with or without a saved draft, a
 * template, or an account motion. A click on an action button sends a TransferRequest, and for
 * SEND on an account that allows it a CommissionRequest is sent as well. The server's demand for
 * confirmation (onHandleNeedConfirm) and the commission answer (onCommissionReceived) may arrive
 * in either order, and both call showConfirmFragmentIfReady, which opens the confirmation screen
 * only once confirmBundle is set and isCommissionReady is true. Leaving the screen or saving
 * instance state stores unfinished input as a PaymentDraft in PaymentDraftStorage, and
 * TransferListener removes that draft again when the transfer result arrives.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CommissionRequest;
import ru.taltavia.faktura.jur.api.network.request.PaymentFormRequest;
import ru.taltavia.faktura.jur.api.network.request.TransferRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountSettings;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.CommissionInfo;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.TransferConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.ButtonControl;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Фрагмент создания перевода
 */
public class TransferFragment extends ProductsFormFragment
        implements CommissionInfo.Listener, DataDroidFragment.ConfirmListener {
    /**
     * Set from the payer account's settings in onAccountChanged; while false, no commission is
     * fetched before confirmation.
     */
    public boolean isCommissionRequired;
    /**
     * True when no commission answer is awaited for the current click. It is set in onClick and
     * again by onCommissionReceived, and reset to false once the confirmation screen is shown, so
     * each click needs a fresh commission answer.
     */
    public boolean isCommissionReady;
    /**
     * Guards against writing the draft twice, since onSaveInstanceState and onStop both call
     * saveDraft; onCreateView resets it.
     */
    public boolean isDraftSaved;

    /**
     * Last commission answer, or null after a failed commission request; it is formatted into text
     * on the confirmation screen.
     */
    public CommissionInfo commissionInfo;
    /**
     * Arguments for the confirmation dialog, built when the server asks for confirmation. onClick
     * clears them so a confirmation from an earlier click is not reopened, and addOtpMessage adds
     * an OTP from a push message to them.
     */
    public Bundle confirmBundle;

    public TransferFragment() {
    }

    /**
     * The action is stored by its enum name and read back by getPaymentAction. The template,
     * motion and draft keys are not set here, so for a fragment made only by this method
     * getTemplateId and getMotionId return -1 and getPaymentDraft returns null until saveDraft
     * puts a draft in.
     */
    public static Fragment newInstance(Action action, long paymentId, String paymentNumber) {
        Fragment fragment = new TransferFragment();
        Bundle arg = new Bundle();
        arg.putString("action_key", action.name());
        arg.putLong("payment_id_key", paymentId);
        arg.putString("payment_number_key", paymentNumber);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return true;
    }

    @Override
    public boolean onHandleRequest(CustomRequestException ex, Request req) {
        return false;
    }

    @Override
    public boolean onHandleNeedConfirm(CustomRequestException ex, Request req) {
        confirmBundle = new Bundle();
        ConfirmFragment.putArguments(confirmBundle, ex.getMessage(), req, ex.details);
        if (!isCommissionReady) {
            viewState.progressShow();
        }
        showConfirmFragmentIfReady();
        return true;
    }

    @Override
    public boolean addOtpMessage(OtpMessage res) {
        return ConfirmFragment.setOtpToArguments(confirmBundle, res);
    }

    @Override
    public Request getFormParamsRequest() {
        long paymentId = getPaymentId();
        Action paymentAction = getPaymentAction();
        if (paymentAction == Action.COPY || paymentAction == Action.EDIT) {
            return new PaymentFormRequest("json/paymentForm/" + paymentId);

        } else {
            PaymentType paymentType = getPaymentType();
            if (paymentType != null) {
                PaymentDraft paymentDraft = getPaymentDraft();
                if (paymentDraft != null) {
                    return PaymentFormRequest.onChangedForm(paymentType, paymentDraft, lastParamName);
                }
                Request request = new PaymentFormRequest("json/paymentForm/" + paymentType.url);
                request.appendParameter("bankId", BanksHelper.getCurrentBankId());
                request.appendParameter("curOrgId", BanksHelper.getCurrentOrgId());
                return request;
            }
            // -1 means no template, matching the default in getTemplateId.
            long templateId = getTemplateId();
            if (templateId != -1L) {
                Request request = new PaymentFormRequest("json/paymentForm/getByTemplate");
                request.appendParameter("docId", templateId);
                request.appendParameter("clientId", BanksHelper.getCurrentOrgId());
                return request;
            }
            long motionId = getMotionId();
            if (motionId != -1L) {
                // The account id comes from its own argument key and is -1 when absent.
                long accountId = getArguments() != null ?
                        getArguments().getLong("json/getAccount", -1L) : -1L;
                Request request = new PaymentFormRequest("json/paymentForm/getByMotion");
                request.appendParameter("docId", motionId);
                request.appendParameter("accountId", accountId);
                return request;

            }
            return null;
        }
    }

    @Override
    public Request getChangeEventRequest() {
        PaymentType paymentType = getPaymentType();
        return paymentType != null ?
                PaymentFormRequest.onChangedForm(paymentType, formLayout, lastParamName)
                : null;
    }

    @Override
    public void createFormLayout() {
        super.createFormLayout();
        // lastParamName is cleared after the base layout is built, so a later request starts
        // without a remembered changed field.
        lastParamName = null;
        PaymentType paymentType = getPaymentType();
        if (toolbar != null && paymentType != null) {
            toolbar.setTitle(paymentType.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isDraftSaved = false;
        PaymentType paymentType = getPaymentType();

        if (paymentType != null) {
            SharedPreferences prefs = FakturaApp.getPrefs();
            if (prefs.getBoolean(paymentType.prefKey, true)) {
                prefs.edit().putBoolean(paymentType.prefKey, false).apply();
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.addPopupToBackStack(
                            TipsPopupFragment.newInstance(0, paymentType.title, paymentType.tipsText));
                }
            }
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // getPaymentType prefers form.paymentType over the argument, so the type is read again
        // after the base view is created.
        paymentType = getPaymentType();
        if (toolbar != null && paymentType != null) {
            toolbar.setTitle(paymentType.title);
        }
        return rootView;
    }

    /**
     * Клик на "Подписать/Отправить/Сохранить данные".
     *
     */
    @Override
    public void onClick(View v) {
        UiUtils.hideKeyboard(getActivity());

        // If the focused field fires its change event on losing focus, the click is dropped so the
        // form is refreshed first; lastParamName records which field changed.
        View focusedControl = formLayout.getFocusedChild();
        if (focusedControl instanceof ValidateControl) {
            lastParamName = ((ValidateControl)focusedControl).getReqKey();
            if (((ValidateControl)focusedControl).changeEventOnFocusLosing()) {
                return;
            }
        }

        if (!validate()) {
            return;
        }
        // Request must be created depending on form fields and the action.
        Action action = (Action) v.getTag();
        confirmBundle = null;
        Request request;
        // A transfer is sent only when the form is built, requestList holds no request and a
        // payment type is known; otherwise the click does nothing, including the commission step
        // below.
        if (form != null && requestList.isEmpty() && getPaymentType() != null) {
            // Only EDIT passes the existing payment id; every other action passes null.
            Long paymentId = getPaymentAction() == Action.EDIT ? Long.valueOf(getPaymentId()) : null;
            request = new TransferRequest("json/"
                    + getPaymentType().url, formLayout, action, paymentId);

            String currency = formLayout.getCurrency() != null ? formLayout.getCurrency().code : null;
            Account account = formLayout.getPayerAccount();
            String payerName = account != null ? account.getNameWithNumber() : null;
            String receiverName = formLayout.getPayeeValue();
            ValidateControl ctrl = formLayout.getControl("sum");
            // A missing sum control passes a null value to the formatter.
            String amount = NumberUtils.formatSumCur(ctrl == null ? null : ctrl.getValue(), currency);
            String number = NumberUtils.formatPaymentNumber(
                    getArguments() != null ? getArguments().getString("payment_number_key") : null);
            PaymentType paymentType = getPaymentType();
            // The confirmation records which screen to return to: OperationPopupFragment if the
            // fragment manager holds one under that tag, else TemplateSearchFragment, else this
            // fragment's own class name.
            FragmentManager fm = getFragmentManager();
            String parentFragment = null;
            if (fm != null) {
                parentFragment = OperationPopupFragment.class.getSimpleName();
                if (fm.findFragmentByTag(parentFragment) == null) {
                    parentFragment = TemplateSearchFragment.class.getSimpleName();
                    if (fm.findFragmentByTag(parentFragment) == null) {
                        parentFragment = getClass().getSimpleName();
                    }
                }
            } else {
                parentFragment = getClass().getSimpleName();
            }
            ConfirmationInfo confirmationInfo =
                    new TransferConfirmationInfo(payerName, receiverName, amount, number,
                            action, paymentType, parentFragment);
            request.listener = new TransferListener(this, confirmationInfo);
            sendRequest(request);
        } else {
            return;
        }

        // Commission is needed only when the account allows it, the action is SEND and the
        // transfer is not between own accounts inside the bank. Example: isCommissionRequired
        // true, action SEND and another payment type give isCommissionReady false, so a
        // CommissionRequest is sent.
        PaymentType paymentType = getPaymentType();
        boolean isOwnInsideBank = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(paymentType);

        isCommissionReady = !isCommissionRequired
                || !Action.SEND.equals(action)
                || isOwnInsideBank;

        if (!isCommissionReady) {
            isCommissionReady = false;
            // Sent after the transfer request, so the two answers may come back in either order.
            request = new CommissionRequest(formLayout);
            request.listener = new CommissionListener(this);
            sendRequest(request);
        }
    }

    @Override
    public void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        AccountSettings settings = account != null ? account.settings : null;
        isCommissionRequired = settings != null && settings.commissionRequestAllow;
    }

    @Override
    public void onCommissionReceived(CommissionInfo commissionInfo) {
        this.commissionInfo = commissionInfo;
        isCommissionReady = true;
        showConfirmFragmentIfReady();
    }

    public final void showConfirmFragmentIfReady() {
        // Opens the confirmation only when both the confirmation arguments and the commission are
        // ready, then resets isCommissionReady and hides the progress shown while waiting.
        MainActivity activity = (MainActivity) getActivity();
        if (isCommissionReady && confirmBundle != null && activity != null) {
            String currency = formLayout.getCurrency() != null ? formLayout.getCurrency().code : null;
            // The commission is formatted in the form's currency, or with a null code when the
            // form has no currency.
            String commission = commissionInfo != null ? commissionInfo.getDisplayValue(currency) : null;
            activity.showConfirmFragment(this, confirmBundle, commission, R.string.payment_commission);
            isCommissionReady = false;
            viewState.progressHide();
        }
    }

    public final PaymentType getPaymentType() {
        // The loaded form's type wins over the type_key argument.
        if (form != null && form.paymentType != null) {
            return form.paymentType;
        }
        return getArguments() != null ? PaymentType.getByName(getArguments().getString("type_key")) : null;
    }

    public final Action getPaymentAction() {
        return getArguments() != null ? Action.getActionByName(getArguments().getString("action_key")) : null;
    }

    public final PaymentDraft getPaymentDraft() {
        return getArguments() != null ? (PaymentDraft) getArguments().getParcelable("draft") : null;
    }

    public final long getPaymentId() {
        // Without this key getLong returns 0, not -1.
        return getArguments() != null ? getArguments().getLong("payment_id_key") : -1L;
    }

    public final long getTemplateId() {
        return getArguments() != null ? getArguments().getLong("template_id_key", -1L) : -1L;
    }

    public final long getMotionId() {
        // -1 means the form was not opened from an account motion.
        return getArguments() != null ? getArguments().getLong("json/getMotions", -1L) : -1L;
    }


    @Override
    public void onItemClick(int controlId, SelectItem item) {
        View v = formLayout.findViewById(controlId);
        if (v instanceof ButtonControl) {
            ButtonControl button = (ButtonControl) v;
            button.selectItem = item;
            button.isNewItemMode = item == null;
            button.isNewItemSelected = item != null;
            button.onChangeEvent();
        } else {
            super.onItemClick(controlId, item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
		//SAVE DATA IN DRAFT
        if (!isDraftSaved && isRemoving()) {
            isDraftSaved = saveDraft();
            if (isDraftSaved) {
                Toast.makeText(getContext(), R.string.draft_saved, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isDraftSaved) {
            isDraftSaved = saveDraft();
        }
    }

    /**
     * Returns true only when a draft was added or changed. In both cases the storage is marked
     * unsaved and update_drafts is broadcast so the draft lists reload. A form counts as not built
     * while it has no children past validateFormPosition.
     */
    public final boolean saveDraft() {
		/*
		  Черновик не нужно сохранять ...
			1) ... если форма еще не построена
			2) ... если форму редактировали или копировали
			3) ... если подтвержденное действие какое-то есть
			4) ... если это перевод между своими счетами
			5) ... если черновик из шаблона
			6) ... если черновик из истории
		*/
        if (formLayout.getChildCount() <= formLayout.validateFormPosition
                || getPaymentAction() != Action.NONE
                || (getArguments() != null
                        ? Action.getActionByName(getArguments().getString("confirmed_action_key")) : null) != Action.NONE
                || PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(getPaymentType())
                || getTemplateId() != -1L
                || getMotionId() != -1L) {
            return false;
        }

        // A draft in the arguments is updated rather than a new one added; it is there when the
        // form was opened from it or after an earlier save.
        PaymentDraft draft = getPaymentDraft();
        List<FieldToServer> fields = formLayout.getFields();
        // надо добавить черновик или обновить данные?
        if (draft != null) {
            boolean isChanged = false; // был ли изменен черновик
            // проверяем есть ли изменения в черновике
            if (fields.size() != draft.requestValues.size()) {
                isChanged = true;

            } else {
                // Change test: the counts differ, or some current field equals no stored field.
                // Example: the same three fields with one value edited leave that field unmatched,
                // so isChanged becomes true. Equal fields in another order count as unchanged.
                for (FieldToServer field : fields) {
                    boolean containField = false;
                    for (FieldToServer oldField : draft.requestValues) {
                        if (field.equals(oldField)) {
                            containField = true;
                            break;
                        }
                    }
                    if (!containField) {
                        isChanged = true;
                        break;
                    }
                }
            }
            if (isChanged) {
                draft.requestValues = fields;
                draft.isNewContragent = formLayout.isNewContragentMode();
                draft.isNewKbk = formLayout.isNewKbkMode();
                draft.isNewOktmo = formLayout.isNewOktmoMode();

                // The stored draft is moved to the head. It is removed at its id as list index,
                // stamped with today's time and put at 0, and ids 0 to oldPos are renumbered.
                // Example: with four drafts, the one at id 2 becomes 0, the drafts at 0 and 1
                // become 1 and 2, and id 3 keeps its place.
                ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                if (drafts != null) {
                    int oldPos = draft.id;
                    // проверяем наличие черновика
                    if (drafts.contains(draft)) {
                        drafts.remove(oldPos);
                        draft.lastModified = TimeUtils.getToday().getTime();
                        drafts.add(0, draft);
                        for (int i = 0; i <= oldPos; i++) {
                            draft = drafts.get(i);
                            draft.id = i;
                        }
                        //обновляем список черновиков в списке всех черновиков
                        PaymentDraftStorage.instance.saved = false;
                    }
                }
                // The broadcast and the true result happen even when the draft was not found in
                // storage.
                LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                        .sendBroadcast(new Intent("update_drafts"));
                return true;
            }
        }
        // новый черновик
        else {
            // пустой черновик?
            boolean isEmpty = true;
            // A new draft is kept only if some field whose reqKey matches
            // PaymentDraft.FIELDS_PATTERN has a non-empty value; a null field list counts as
            // empty.
            if (fields != null) {
                for (FieldToServer field : fields) {
                    if (!TextUtils.isEmpty(field.value) && PaymentDraft.FIELDS_PATTERN.matcher(field.reqKey).matches()) {
                        isEmpty = false;
                        break;
                    }
                }
            }
            if (!isEmpty) {
                PaymentType paymentType = getPaymentType();
                draft = new PaymentDraft(paymentType);
                draft.requestValues = fields;
                draft.isNewContragent = formLayout.isNewContragentMode();
                draft.isNewKbk = formLayout.isNewKbkMode();
                draft.isNewOktmo = formLayout.isNewOktmoMode();
                if (getArguments() != null) {
                    // Putting the draft into the arguments makes the next save update it instead
                    // of adding a copy, and lets TransferListener remove it later.
                    getArguments().putParcelable("draft", draft);
                }

                ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                // Creates and registers the list for the current client key when storage has none.
                if (drafts == null) {
                    drafts = new ArrayList<>();
                    PaymentDraftStorage storage = PaymentDraftStorage.instance;
                    storage.drafts.put(storage.clientKey, drafts);
                }
                // The new draft is stamped and put at the head, then ids are renumbered from the
                // new draft's id to the end of the list.
                draft.lastModified = TimeUtils.getToday().getTime();
                drafts.add(0, draft);
                // обновляем позиции
                for (int i = draft.id; i < drafts.size(); i++) {
                    draft = drafts.get(i);
                    draft.id = i;
                }
                // обновляем список черновиков в списке всех черновиков
                PaymentDraftStorage.instance.saved = false;
                LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                        .sendBroadcast(new Intent("update_drafts"));
                return true;
            }
        }
        // Reached when a stored draft is unchanged or a new draft holds no matching non-empty
        // value.
        return false;
    }

    /**
     * Обрабатываем результат подписания/отправки/сохранения перевода.
     */
    public static class TransferListener extends ConfirmationRequestListener<DataDroidFragment> {

        public TransferListener(DataDroidFragment f, ConfirmationInfo confirmInfo) {
            super(f, confirmInfo);
        }

        @Override
        public void setBundle(Bundle bundle) {
            String actionName = bundle.getString("saved_bundle_data") ;
            Bundle arg = fragment.getArguments();
            if (arg != null) {
                arg.putString("confirmed_action_key", actionName);
            }
            final Action action = Action.getActionByName(actionName);
            confirmationInfo.action = action;
            Action startAction = fragment instanceof TransferFragment ?
                    ((TransferFragment)fragment).getPaymentAction() : null;
            // Create intent to update data.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(CoreApp.getAppContext());
            Intent i = new Intent("update_payments");
            // Status extra: 1 for SAVE on a copied payment and 0 for any other action on a copy.
            // An edited payment gets 0 unless the action is SIGN or SEND, and a new payment gets 0
            // unless it is SIGN, SEND or DELETE; those keep -1. Example: EDIT then SAVE gives 0,
            // while EDIT then SEND gives -1.
            int updateStatus = -1;
            if (startAction == Action.COPY) {
                if (action == Action.SAVE) {
                    updateStatus = 1;
                } else {
                    updateStatus = 0;
                }

            } else if (startAction == Action.EDIT) {
                if (action != Action.SIGN && action != Action.SEND) {
                    updateStatus = 0;
                }

            } else {
                if (action != Action.SIGN && action != Action.SEND && action != Action.DELETE) {
                    updateStatus = 0;
                }
            }
            i.putExtra("saved_bundle_data", updateStatus);
            broadcastManager.sendBroadcast(i);
            //DELETE DRAFT IF EXISTS IN PAYMENT DRAFT STORAGE
            PaymentDraft draft = arg != null ? (PaymentDraft) arg.getParcelable("draft") : null;
            if (draft != null) {
                ArrayList<PaymentDraft> drafts = PaymentDraftStorage.getDrafts();
                if (drafts != null) {
                    drafts.remove(draft.id);
                    for (int index = draft.id; index < drafts.size(); index++) {
                        drafts.get(index).id = index;
                    }
                    //обновляем список черновиков в списке всех черновиков
                    PaymentDraftStorage.instance.saved = false;
                }
                // Removing the draft from the arguments stops a later save from updating it.
                arg.remove("draft");
                broadcastManager.sendBroadcast(new Intent("update_drafts"));
            }
            super.setBundle(bundle);
        }
    }

    /**
     * Получаем ответ о комиссии на операцию
     */
    public static class CommissionListener extends OverContentRequestListener<DataDroidFragment> {
        public CommissionListener(DataDroidFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Passes the parsed commission, which may be null, to the fragment if it implements
            // CommissionInfo.Listener.
            CommissionInfo result = (CommissionInfo) bundle.getParcelable("json/getNewPaymentCommission");
            if (fragment instanceof CommissionInfo.Listener) {
                ((CommissionInfo.Listener) fragment).onCommissionReceived(result);
            }
        }

        @Override
        public void removeSwipeRefreshing() {
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException ex) {
            if(!mRequestList.contains(request)) return;
            mRequestList.remove(request);
            if (fragment instanceof CommissionInfo.Listener) {
                ((CommissionInfo.Listener) fragment).onCommissionReceived(null);
            }
        }

        @Override
        public void onRequestConnectionError(Request request, String errorMessage) {
            // After the base error handling, hides the progress that onHandleNeedConfirm may have
            // shown while waiting for the commission.
            super.onRequestConnectionError(request, errorMessage);
            if (fragment.getViewState() != null) {
                fragment.getViewState().progressHide();
            }
        }
    }
}
