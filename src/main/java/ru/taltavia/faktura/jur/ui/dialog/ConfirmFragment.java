/*
 * Screen for re-entering a confirmation code for a request that needs one more confirmation. init
 * copies the arguments into fields, and onCreate then needs verifiedRequest to be non-null.
 * onCreate links a FragmentListener to the calling DataDroidFragment and registers a "reconfirm"
 * result listener for it. Deadlines for code expiry and retry are kept in elapsedRealtime;
 * restartTimers turns them into handler messages and a countdown, and onStop cancels both. A code
 * or a retry goes back as a "reconfirm" fragment result, and onHandleRequest then handles
 * wrong-code and re-issue errors.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.FragmentListener;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidReconfirmListener;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Фрагмент повторного подтверждения операции кодом.
 */

public class ConfirmFragment extends BaseFragment implements DataDroidFragment.ConfirmListener,
        Handler.Callback, View.OnClickListener, OtpCodeView.OtpCodeListener, BackInterface {

    public TextView titleView;
    public TextView infoTitleView;
    public TextView infoView;
    public TextView extraInfoView;
    public TextView messageView;
    public TextView actionTitleView;
    public TextView countDownView;
    public View retryButton;
    public TextView errorView;
    public OtpCodeView otpCodeView;
    public Button otpFromPush;

    public CountDownTimer timer;

    /**
     * Handler(Callback) uses the looper of the thread that creates the fragment. Delayed messages
     * 1 (code expired) and 2 (retry allowed) return to handleMessage.
     */
    public Handler handler = new Handler(this);
    /**
     * Both deadlines are in SystemClock.elapsedRealtime milliseconds, and -1 means no deadline.
     */
    public long expirationTime = -1;
    public long retryTime = -1;
    /**
     * Stays -1 when the "length" argument is absent, and is passed as is to
     * OtpCodeView.setupCodeView.
     */
    public int otpLength = -1;

    public OtpMessage otpMessage;
    public Request verifiedRequest;
    public String message;
    public String extraInfo;

    public ViewState viewState;

    /**
     * Получение значения из аргументов.
     */
    public final void init() {
        // Can be called again after putArguments changes the arguments. Fields whose keys are
        // missing or -1 keep their previous values.
        Bundle arguments = getArguments();
        long currentTime = SystemClock.elapsedRealtime();
        if (arguments != null) {
            long valueTime = arguments.getLong("expirationTime", -1);
            if (valueTime != -1) {
                // The argument is an absolute wall-clock time, so the remaining time is moved onto
                // the elapsed clock. At wall time 1,000,200 and elapsed 5,000, a value of
                // 1,060,000 gives 64,800.
                expirationTime = currentTime + (valueTime - System.currentTimeMillis());
            }
            valueTime = arguments.getLong("retryDelay", -1);
            if (valueTime != -1) {
                retryTime = currentTime + (valueTime - System.currentTimeMillis());
            }
            verifiedRequest = arguments.getParcelable("verified_request_key");

            otpMessage = arguments.getParcelable("otp_message_key");

            message = arguments.getString("message_key", null);

            extraInfo = arguments.getString("extra_info_key", null);
            otpLength = arguments.getInt("length", -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Throws if no "verified_request_key" argument was set, because init leaves
        // verifiedRequest null.
        RequestListener listener = verifiedRequest.listener;
        if (listener instanceof FragmentListener) {
            Bundle info = getArguments() != null ?
                    getArguments().getBundle("calling_fragment_info") : null;
            // The calling fragment is restored from the saved fragment reference that callers put
            // under "calling_fragment_info".
            Fragment targetFragment = info != null ? getParentFragmentManager().getFragment(info, "calling_fragment") : null;
            if (targetFragment instanceof DataDroidFragment) {
                DataDroidFragment callingFragment = (DataDroidFragment) targetFragment;
                ((FragmentListener) listener).fragment = callingFragment;
                // The listener is registered on the calling fragment's own parent manager, with
                // the calling fragment as lifecycle owner.
                callingFragment.getParentFragmentManager().setFragmentResultListener("reconfirm", callingFragment,
                        new DataDroidReconfirmListener(callingFragment));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reconfirmation, container, false);
        viewState = new ViewState(view, savedInstanceState, false);
        actionTitleView = view.findViewById(R.id.action_bar_title);
        titleView = view.findViewById(R.id.title);
        infoTitleView = view.findViewById(R.id.info_title);
        infoView = view.findViewById(R.id.info);
        extraInfoView = view.findViewById(R.id.extra_info);
        messageView = view.findViewById(R.id.message);
        countDownView = view.findViewById(R.id.countdown);
        errorView = view.findViewById(R.id.error);
        retryButton = view.findViewById(R.id.btn_retry);
        otpFromPush = view.findViewById(R.id.set_otp_btn);
        otpFromPush.setOnClickListener(this);
        otpCodeView = view.findViewById(R.id.otp_code_view);
        // Needs otpLength, so init in onCreate must run before this.
        otpCodeView.setupCodeView(otpLength, this);

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.reconfirmation_common);
        }
        // Runs after otpFromPush is bound, because it writes to that button.
        setOtp();

        view.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        otpCodeView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        AppUtils.applyInsets(view, true, true, false);

        RequestListener listener = verifiedRequest.listener;
        Context context = getContext();
        messageView.setText(message);
        // When the listener has no ConfirmationInfo, or the context is missing, only the message
        // stays, and the info title and info views are hidden.
        if (listener instanceof ConfirmationRequestListener && context != null) {
            ConfirmationInfo info = ((ConfirmationRequestListener) listener).confirmationInfo;
            titleView.setText(info.getConfirmTitle(context));
            setInfoToView(actionTitleView, info.getActionTitle(context));
            setInfoToView(infoTitleView, info.getConfirmInfoTitle(context));
            setInfoToView(infoView, info.getConfirmInfo(context));

            if (!TextUtils.isEmpty(extraInfo)) {
                // The title resource is a format string that receives extraInfo, with
                // payment_commission as the fallback resource.
                int titleId = getArguments() != null ?
                        getArguments().getInt("extra_info_title_key", R.string.payment_commission) : R.string.payment_commission;
                setInfoToView(extraInfoView, context.getString(titleId, extraInfo));
            }
        } else {
            infoTitleView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Timers are rebuilt from the stored deadlines on each start, so a countdown resumes with
        // the time that remains after onStop.
        restartTimers();
        // Posted so it runs later, from the view's queue. isAdded skips it if the fragment was
        // removed in the meantime.
        otpCodeView.post(() -> {
            if (isAdded()) {
                otpCodeView.applyCurrentLayoutForViewWidth();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes all pending messages, so no expiry or retry message reaches
        // handleMessage while stopped.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean customBackBehaviour() {
        // Удаляем слушатель результата повторного подтверждения.
        getParentFragmentManager().clearFragmentResultListener("reconfirm");
        return false;
    }

    /**
     * Перезапуск таймера.
     */
    public final void restartTimers() {
        // Clears earlier messages so that repeated calls do not queue duplicate expiry or retry
        // messages.
        handler.removeCallbacksAndMessages(null);
        if (expirationTime != -1) {
            // Math.max makes a deadline that has already passed fire at once, with delay 0.
            long delay = Math.max(0, expirationTime - SystemClock.elapsedRealtime());
            handler.sendEmptyMessageDelayed(1, delay);
        }
        if (retryTime != -1) {
            long delay = Math.max(0, retryTime - SystemClock.elapsedRealtime());
            handler.sendEmptyMessageDelayed(2, delay);

            if (timer != null) {
                timer.cancel();
            }
            // Only the retry deadline gets a visible countdown; expiry only sends message 1.
            countDownView.setVisibility(View.VISIBLE);
            // With delay 0 the timer finishes at once and hides the countdown again.
            timer = new CountDownTimer(delay, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into minutes and seconds: 75,000 ms gives 1 minute
                    // and 75 - 60 = 15 seconds, shown as "01:15".
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                            - TimeUnit.MINUTES.toSeconds(minutes);
                    countDownView.setText(getString(R.string.retry_message,
                            String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)));
                }

                public void onFinish() {
                    countDownView.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * Задаем текст с otp-кодом из push-уведомления.
     */
    public final void setOtp() {
        String otp = otpMessage != null ? otpMessage.otp : null;
        // The button is only shown here and never hidden, so callers hide it first when the code
        // may have gone.
        if (!TextUtils.isEmpty(otp)) {
            otpFromPush.setText(getString(R.string.notifications_set_from_push, otp));
            otpFromPush.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Если message.what равен единице:<br>
     * устанавливаем сообщение об истечении кода,
     * включаем видимость ошибки.<br>
     * Если message.what равен двум:<br>
     * включаем видимость кнопки "retry".
     *
     * @param message Сообщение.
     * @return Всегда true.
     */
    @Override
    public boolean handleMessage(Message message) {
        // The two checks are independent, and any other message value is still reported as
        // handled.
        if (message.what == 1) {
            errorView.setText(getString(R.string.otp_expired));
            errorView.setVisibility(View.VISIBLE);
        }
        if (message.what == 2) {
            retryButton.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Отображение клавиатуры для ввода кода.
     */
    public final void showKeyboardForCode() {
        UiUtils.requestFocusAndShowKeyboard(otpCodeView.getEditText());
    }

    @Override
    public void onClick(View v) {
        // btn_retry sends a null code, and the same "reconfirm" result path is used to ask for a
        // new code.
        switch (v.getId()) {
            case R.id.btn_retry:
                sendVerificationCode(null);
                break;
            case R.id.close:
                // The activity must be a MainActivity, or the cast throws.
                BaseActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.set_otp_btn:
                if (otpMessage != null) {
                    // The button is hidden after use, even when otpMessage is null.
                    otpCodeView.getEditText().setText(otpMessage.otp);
                }
                otpFromPush.setVisibility(View.GONE);
                break;
            case R.id.otp_code_view:
                showKeyboardForCode();
                break;
        }
    }

    /**
     * Добавление otpMessage для повторного подтверждения
     *
     * @param newOtpMessage otpMessage Код повторного подтверждения
     * @return Результат добавления.<br>
     * true, если otpMessage не <b>null</b>
     * и id verifiedRequest (или -1, если его нет)
     * равен otpMessage.reqRef.<br>
     * false во всех остальных случаях
     */
    @Override
    public boolean addOtpMessage(OtpMessage newOtpMessage) {
        // When verifiedRequest is null, its id is taken as -1 and compared with reqRef.
        if (newOtpMessage != null && (verifiedRequest == null ? -1 : verifiedRequest.reqId) == newOtpMessage.reqRef) {
            otpMessage = newOtpMessage;
            setOtp();
            return true;
        }
        return false;
    }

    /**
     * Задаем код повторного подтверждения.<br>
     * Код отправляем результатом "reconfirm" через родительский FragmentManager.
     *
     * @param code Код повторного подтверждения.
     */
    public final void sendVerificationCode(String code) {
        // The result carries both the code and the request. The listener registered under
        // "reconfirm" receives it from this fragment's parent manager.
        Bundle result = new Bundle();
        result.putString("reconfirm_code", code);
        result.putParcelable("reconfirm_request", verifiedRequest);
        getParentFragmentManager().setFragmentResult("reconfirm", result);
        // Progress stays visible until onHandleRequest hides it.
        viewState.emptyHide();
        viewState.progressShow();
    }

    /**
     * Устанавливает на view переданное значение,
     * скрывает view, если значение пустое.
     *
     * @param view View для отображения,
     * @param value Значение для отображения.
     */
    public static void setInfoToView(TextView view, String value) {
        view.setText(value);
        // Covers both null and empty values.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    /**
     * Если в аргументах есть подтверждаемый запрос
     * и его id (<b>request.reqId</b>)
     * равен id целевого запроса (<b>otpMessage.reqRef</b>),
     * сохраняем <b>otpMessage</b> в bundle по ключу <b>otp_message_key</b>.
     *
     * @param arguments Bundle с аргументами,
     * @param otpMessage Сообщение otpMessage.
     * @return true, если otpMessage сохранен,<br>
     * иначе false.
     */
    public static boolean setOtpToArguments(Bundle arguments, OtpMessage otpMessage) {
        // An otpMessage for another request leaves the arguments unchanged and returns false.
        if (arguments != null && otpMessage != null) {
            Request request = arguments.getParcelable("verified_request_key");
            if (request != null && request.reqId == otpMessage.reqRef) {
                arguments.putParcelable("otp_message_key", otpMessage);

                return true;
            }
        }
        return false;
    }

    /**
     * Сохранение данных (аргументов) в {@link Bundle}.
     *
     * @param arguments {@link Bundle} для аргументов,
     * @param message Сообщение для записывания. В случае, когда
     *        message пусто или включена проверка SSL, записываем <b>confirmDialogMessage</b>
     *        (см. {@link Request#confirmDialogMessage}),
     * @param request Запрос, для которого необходимо добавить сообщение,
     * @param params Параметры.
     */
    public static void putArguments(Bundle arguments, String message, Request request, Bundle params) {
        // request must be non-null, because it is used without a check below.
        if (arguments == null) {
            return;
        }

        // The message from the request wins not only for an empty message, but whenever SSL
        // validation is enabled.
        arguments.putString("message_key", (TextUtils.isEmpty(message) || Request.isSslValidationEnabled())
                ? request.confirmDialogMessage : message);

        //>> add stored otpMessage to arguments
        OtpMessage otpMessage = request.bundle != null
                ? request.bundle.getParcelable("otp_key") : null;
        // Written even when null, which replaces any code stored earlier. init then sets
        // otpMessage to null.
        arguments.putParcelable("otp_message_key", otpMessage);

        //>> add request
        arguments.putParcelable("verified_request_key", request);

        //>> add params
        if (params != null) {
            // The retry delay comes in seconds and is stored as an absolute wall-clock time. With
            // 60 seconds at wall time 1,000,000, it becomes 1,060,000, which init turns back into
            // a remaining time. This writes into the params bundle passed by the caller.
            long valueTime = params.getLong("retryDelay", -1);
            if (valueTime != -1) {
                valueTime = System.currentTimeMillis() + valueTime * 1000;
                params.putLong("retryDelay", valueTime);
            }
            // Other params, such as "expirationTime" and "length", are copied unchanged. init
            // reads "expirationTime" as an absolute wall-clock time.
            arguments.putAll(params);
        }
    }

    /**
     * Обработка ошибок запроса.<br>
     * При коде ошибки -101 показываем текст ошибки,
     * помечаем ячейки кода ошибочными и показываем клавиатуру.<br>
     * При коде ошибки 1 обновляем аргументы из деталей ошибки,
     * перезапускаем таймеры и сбрасываем введенный код.
     *
     * @param exception {@link CustomRequestException} исключение,
     * @param request запрос.
     * @return true, если ошибка обработана
     */
    @Override
    public boolean onHandleRequest(CustomRequestException exception, Request request) {
        // Any error first brings back the content, including unhandled ones, where false is
        // returned.
        viewState.progressHide();
        viewState.contentShow();
        if (exception.errorCode == -101) {
            String error = ErrorHandler.getTextError(getContext(), exception.errorCode, exception.getMessage());
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            // выставляем ячейкам кода состояние ошибки
            for (int i = 0; i < otpCodeView.digitsLayout.getChildCount(); i++) {
                // Digit state 2 is applied to every cell of the code view.
                OtpCodeView.setDigitViewState(otpCodeView.digitsLayout.getChildAt(i), 2);
            }
            // The typed code is cleared 200 ms later rather than at once. The isAdded guard skips
            // this if the fragment has gone.
            otpCodeView.postDelayed(() -> {
                if (isAdded()) {
                    otpCodeView.getEditText().setText(null);
                }
            }, 200);
            showKeyboardForCode();
            return true;
        } else if (exception.errorCode == 1) {
            // The order matters: the arguments are rewritten from the error details, init reads
            // them back into fields, and restartTimers then schedules the new deadlines.
            putArguments(getArguments(), exception.getMessage(), request, exception.details);
            init();
            restartTimers();
            errorView.setText(null);
            errorView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            // Hidden first, so the following setOtp shows the button again only if the new
            // arguments carry a code.
            otpFromPush.setVisibility(View.GONE);
            otpCodeView.getEditText().setText(null);
            setOtp();
            showKeyboardForCode();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewState is only created in onCreateView, so state can be saved before a view exists.
        if (viewState != null) {
            viewState.saveState(outState);
        }
    }

}
