/*
 * Emails either an account statement for a chosen period or the document of a single operation.
 * onCreateView reads an account or an operation from the arguments and configures the screen for
 * whichever is present, checking the account first. In account mode the period chips and the
 * period control stay in sync in both directions: a chip sets the control's dates in
 * onCheckedChanged, and dates reported to onDateSet check the matching chip or clear the
 * selection. onClick validates the email, builds a SendMotionsToEmailRequest and attaches a
 * SendMotionsListener carrying the confirmation details.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.chip.ChipGroup;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SendMotionsToEmailRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.model.SendMotionsConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

/**
 * Экран отправки выписки по счету или документа по операции на email
 */
public class SendMotionsFragment
        extends DataDroidFragment
        implements View.OnClickListener, ChipGroup.OnCheckedChangeListener, RangePickerDialog.OnDateSetListener {
    /**
     * Created in onCreateView and returned by getViewState for the base fragment.
     */
    public ViewState viewState;
    /**
     * Read from the "json/getAccount" argument; when present it selects statement mode, even if an
     * operation is also given.
     */
    @Nullable
    public Account account;
    @Nullable
    public Operation operation;
    public ChipGroup periodGroup;
    public PeriodControl periodControl;
    public TextboxControl emailControl;

    /**
     * Создает фрагмент
     *
     * @param operation операция
     *
     * @return фрагмент
     */
    public static SendMotionsFragment newInstance(@NonNull Operation operation) {
        SendMotionsFragment fragment = new SendMotionsFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreateView reads the operation from.
        args.putParcelable("json/getMotions", operation);
        fragment.setArguments(args);
        fragment.setPageNameExtra("statement-sent-by-email-page", null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_motions, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(view, false, true, true);
        AppUtils.applyBottomInset(view.findViewById(R.id.view));

        account = getArguments() != null
                ? getArguments().getParcelable("json/getAccount") : null;
        operation = getArguments() != null
                ? getArguments().getParcelable("json/getMotions") : null;
        viewState = new ViewState(view, savedInstanceState, false);

        periodGroup = view.findViewById(R.id.period_group);
        periodControl = view.findViewById(R.id.period);
        emailControl = view.findViewById(R.id.email);
        // The value field inside the textbox control is set up for email input, and its IME action
        // is Done.
        EditText email = emailControl.findViewById(R.id.value);
        email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextView hint = view.findViewById(R.id.hint);
        Button sendBtn = view.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        // When neither model is present, no period listeners are attached and the send button
        // passes validation without sending anything.
        if (account != null) {
            periodGroup.setOnCheckedChangeListener(this);
            // The control gets this fragment as its date listener, so ranges chosen in its picker
            // come back through onDateSet.
            periodControl.setFragment(this);
            periodControl.setListener(this);
            sendBtn.setText(R.string.account_send_motions_btn);
            toolbar.setTitle(R.string.account_send_motions);
        } else if (operation != null) {
            periodGroup.setVisibility(View.GONE);
            periodControl.setVisibility(View.GONE);
            hint.setText(R.string.operation_send_motions_hint);
            sendBtn.setText(R.string.action_send);
            toolbar.setTitle(R.string.export_document);
        }
        return view;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
        // A cleared selection arrives as NO_ID and leaves the dates unchanged.
        if (checkedId != View.NO_ID) {
            // The cast requires every child of the chip group to be Checkable, and the isChecked
            // test ignores events for chips being unchecked.
            Checkable button = (Checkable) group.findViewById(checkedId);
            if (button.isChecked()) {
                switch (checkedId) {
                    case R.id.yesterday:
                        periodControl.setDates(TimeUtils.getYesterday(), TimeUtils.getYesterday());
                        break;
                    case R.id.week:
                        // Six days ago through today covers seven calendar days including today.
                        periodControl.setDates(TimeUtils.getDaysAgo(6), TimeUtils.getToday());
                        break;
                    case R.id.month:
                        periodControl.setDates(TimeUtils.getMonthsAgo(1), TimeUtils.getToday());
                        break;
                    case R.id.all:
                        // "All" hands the control an empty range through its own onDateSet instead
                        // of setting dates.
                        periodControl.onDateSet(null, 0, 0);
                        break;
                }
            }
        }
    }

    @Override
    public void onDateSet(String number, long fromDate, long toDate) {
        // Mirrors the chip presets, comparing by calendar day so the time of day is ignored. An
        // empty number means no period and checks "all". A range from today-6 to today checks
        // week, while today-3 to today matches no preset and clears the chips.
        if (TextUtils.isEmpty(number)) {
            periodGroup.check(R.id.all);
        } else if (TimeUtils.isSameDay(fromDate, TimeUtils.getYesterday().getTime())
                && TimeUtils.isSameDay(toDate, TimeUtils.getYesterday().getTime())) {
            periodGroup.check(R.id.yesterday);
        } else if (TimeUtils.isSameDay(toDate, TimeUtils.getToday().getTime())) {
            if (TimeUtils.isSameDay(fromDate, TimeUtils.getDaysAgo(6).getTime())) {
                periodGroup.check(R.id.week);
            } else if (TimeUtils.isSameDay(fromDate, TimeUtils.getMonthsAgo(1).getTime())) {
                periodGroup.check(R.id.month);
            } else {
                periodGroup.clearCheck();
            }
        } else {
            periodGroup.clearCheck();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving while the fragment is detached are ignored.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.send_btn) {
            UiUtils.hideKeyboard(activity);
            String email = emailControl.getValue();
            // The empty check comes first, so an empty field shows the empty-email message rather
            // than the format error. The error is hidden only after both checks pass.
            if (TextUtils.isEmpty(email)) {
                emailControl.showError(getString(R.string.email_empty_error));
                return;
            }
            if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
                emailControl.showError(getString(R.string.check_value));
                return;
            }
            emailControl.hideError(false);
            if (account != null) {
                // The "all" chip sends null dates. With any other chip or none checked, for
                // example a custom range, the dates are taken from the control.
                boolean all = periodGroup.getCheckedChipId() == R.id.all;
                String fromDate = all
                        ? null
                        : TimeUtils.formatServerDate(periodControl.getPeriodBegin());
                String toDate = all
                        ? null
                        : TimeUtils.formatServerDate(periodControl.getPeriodEnd());
                // Statement confirmations carry the account number and email but no document name.
                SendMotionsConfirmationInfo info = new SendMotionsConfirmationInfo(account.getNumber(),
                        null, email);
                Request request = new SendMotionsToEmailRequest(email, account.persistentId,
                        fromDate, toDate);
                request.listener = new SendMotionsListener(this, info);
                sendRequest(request);
            } else if (operation != null) {
                // Operation confirmations instead name the document from its number and date.
                String docName = getString(R.string.payment_from_date, operation.number,
                        operation.getDate());
                SendMotionsConfirmationInfo info = new SendMotionsConfirmationInfo(null,
                        docName, email);
                Request request = new SendMotionsToEmailRequest(email, operation.id);
                request.listener = new SendMotionsListener(this, info);
                sendRequest(request);
            }
        }
    }

    /**
     * Adds nothing to ConfirmationRequestListener beyond passing the fragment and confirmation
     * info to it.
     */
    public static class SendMotionsListener
            extends ConfirmationRequestListener<SendMotionsFragment> {

        public SendMotionsListener(SendMotionsFragment fragment, SendMotionsConfirmationInfo info) {
            super(fragment, info);
        }
    }
}
