/*
 * Base fragment that sends network requests, tracks them until they are answered, shows loading
 * progress, and turns failures into dialogs or an empty-state message. Requests go through
 * sendRequest into requestList and the shared RequestManager. Entries flagged returnWithError are
 * resent from the repeat button or from the retry dialog (request code 1). Server exceptions are
 * dispatched by errorCode in showCustomErrorDialog; warnings (code 5) are shown one at a time by
 * onNextClicked, and the kept request is resent with "sure" after the last one. requestList and
 * warningExceptionRequest are carried across recreation in the saved-state bundle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.api.network.listener.FragmentListener;
import ru.taltavia.faktura.jur.api.network.request.DeletePin;
import ru.taltavia.faktura.jur.api.network.request.LoginByPin;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.Warning;
import ru.taltavia.faktura.jur.model.WarningButton;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Fragment supporting loadings.
 */
public abstract class DataDroidFragment extends BaseFragment implements ISimpleDialogListener, AbstractSession.AvailableHost {
    /**
     * Bundle keys for the pending request list and for the request held while warnings are being
     * confirmed; onSaveInstanceState writes them and onCreate reads them back.
     */
    private static final String SAVED_STATE_REQ_LIST = "saved_state_request_list";
    private static final String SAVED_CUSTOM_EXCEPTION_REQUEST = "saved_custom_exception_request";

    /**
     * Requests sent by this fragment; entries with returnWithError set are the failed ones that
     * the repeat button and the retry dialog resend.
     */
    public ArrayList<Request> requestList;
    public RequestManager mRequestManager;

    /**
     * Request kept while a chain of server warnings is confirmed; each warning's params are
     * appended to it, and it is resent with sure=true after the last warning.
     */
    public Request warningExceptionRequest;
    /**
     * Warnings still to show, consumed from the head by onNextClicked.
     */
    public List<Warning> warnings;

    /**
     * Request code 2 with a concrete ViewState puts the message into the empty view; any other
     * code or view state falls back to a simple dialog. Example: the empty view already shows "No
     * data" with the repeat button hidden and the message is "Server busy", so the text becomes
     * "No data\n\nServer busy". Sending "Server busy" again leaves the text unchanged.
     */
    public static void showErrorInDialogOrViewState(Fragment fragment, ViewStateInterface viewState, int requestCode, String message) {
        if (requestCode == 2 && viewState instanceof ViewState) {
            ViewState vs = (ViewState) viewState;
            TextView staticText = vs.emptyText;
            String textIncomingMessage = message;
            // Appending only happens while the empty view is visible without a repeat button, so
            // several errors build up in one message instead of replacing each other.
            if (vs.empty != null && vs.empty.getVisibility() == View.VISIBLE
                    && (vs.repeatBtn == null || vs.repeatBtn.getVisibility() != View.VISIBLE)) {
                // Empty view is already shown: add the message to its text
                if (staticText != null && !TextUtils.isEmpty(message)) {
                    String textFromView = staticText.getText().toString();
                    if (TextUtils.isEmpty(textFromView))
                        staticText.setText(textIncomingMessage);
                    else if (!textFromView.equals(textIncomingMessage))
                        staticText.setText(String.format("%s\n\n%s", textFromView, textIncomingMessage));
                }
            } else {
                // The message replaces whatever text the empty view had before the view is
                // switched.
                if (staticText != null) staticText.setText(message);
                vs.setEmptyShowWithoutText(View.GONE, View.VISIBLE);
            }
        } else {
            // The builder is created for the given fragment, which may be another fragment when
            // this static helper is called from outside.
            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(fragment);
            builder.mMessage = message;
            builder.show();
        }
    }

    /**
     * Answers false to AbstractSession.AvailableHost; subclasses that should work without a
     * session override it.
     */
    @Override
    public boolean availableWithoutSession() {
        return false;
    }

    /**
     * Must return view state currently in use for processing communications from loaders
     *
     * @return current ViewStateInterface
     */
    public abstract ViewStateInterface getViewState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared RequestManager instance serves every fragment.
        mRequestManager = RequestManager.getInstance();
        if (savedInstanceState == null) {
            requestList = new ArrayList<>();
        } else {
            // Restored requests still point at listeners created by the destroyed instance.
            requestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQ_LIST);
            if (requestList != null) {
                for (Request request : requestList) {
                    // Each FragmentListener is re-pointed at the new fragment so that results
                    // reach the live instance.
                    if (request.listener instanceof FragmentListener) ((FragmentListener) request.listener).fragment = this;
                }
            }
            warningExceptionRequest = savedInstanceState.getParcelable(SAVED_CUSTOM_EXCEPTION_REQUEST);
        }

        // Dialog results arrive through the parent fragment manager, tied to this fragment's
        // lifecycle. The "positive" flag chooses between the positive and cancel handlers, and
        // both receive the dialog's request code.
        getParentFragmentManager().setFragmentResultListener("simpleDialogButtonClicked",
                this,
                (requestKey, result) -> {
                    // Passes the clicked button of the simple dialog to the listener methods
                    int requestCode = result.getInt("request_code");
                    if (result.getBoolean("positive")) {
                        onPositiveButtonClicked(requestCode);
                    } else {
                        onCancelButtonClicked(requestCode);
                    }
                });
        // A negative answer does nothing, so the warning chain stops and warningExceptionRequest
        // stays unsent.
        getParentFragmentManager().setFragmentResultListener("warningDialogButtonClicked",
                this,
                (requestKey, result) -> {
                    // Confirmed warning: show the next one or resend the request
                    if (result.getBoolean("positive")) {
                        onNextClicked();
                    }
                });
    }

    /**
     * Adds loading progress
     */
    public void addProgress() {
        // A null view state, as in fragments without one, makes this a no-op.
        final ViewStateInterface vs = getViewState();
        if (vs != null)
            vs.setProgressAdd();
    }

    /**
     * Set up callback to handle pressing on repeat button
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewStateInterface viewState = getViewState();
        if (viewState != null && viewState.getRepeatBtn() != null) {
            // Every failed request is resent. The flag is cleared before execute, and one progress
            // indicator is added per resent request.
            viewState.getRepeatBtn().setOnClickListener(v -> {
                for (Request request : requestList) {
                    if (request.returnWithError) {
                        request.returnWithError = false;
                        mRequestManager.execute(request);
                        addProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detach listeners of the pending requests from all request receivers
        for (Request request : requestList) {
            RequestListener listener = request.listener;
            if (listener == null) {
                continue;
            }
            // Set.remove matches by equality, so a new holder wrapping the same listener serves as
            // the lookup key.
            ru.taltavia.faktura.network.impl.RequestManager.ListenerHolder holder = mRequestManager.new ListenerHolder(listener);
            for (ru.taltavia.faktura.network.impl.RequestManager.RequestReceiver receiver : mRequestManager.mRequestReceiverMap.values()) {
                // Locks the set itself, so the removal is serialized with any other code that
                // synchronizes on the same set.
                synchronized (receiver.mListenerHolderSet) {
                    receiver.mListenerHolderSet.remove(holder);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values must be Parcelable; onCreate restores them from these same keys.
        outState.putParcelable(SAVED_CUSTOM_EXCEPTION_REQUEST, warningExceptionRequest);
        outState.putParcelableArrayList(SAVED_STATE_REQ_LIST, requestList);
        if (getViewState() != null) {
            getViewState().saveState(outState);
        }
    }

    /**
     * Sends request to RequestManager
     * Also maintains list of unanswered request
     *
     * @param request current Request
     */
    public void sendRequest(Request request) {
        // A null request, or one already in the list (by equals), is ignored. This keeps a double
        // send from adding a second progress indicator or a duplicate entry.
        if (request == null || requestList.contains(request)) return;
        addProgress();
        requestList.add(request);
        mRequestManager.execute(request);
    }

    /**
     * Handles error returned from server
     * according to resource code
     *
     * @param <O>      Type of object that should be returned
     * @param resource Resource that should handle the error
     */
    public <O> void handleErrors(Resource<O> resource) {
        // Progress is hidden first. Code -1 opens the retry dialog; code -2 passes request code 2
        // with no request, so the view-state path may be used and a code-5 warning chain falls
        // back to a generic error. Any other code only hides progress.
        getViewState().progressHide();
        switch (resource.code) {
            case -1: {
                showRequestErrorDialog(resource.message);
                break;
            }
            case -2: {
                showCustomErrorDialog(resource.exception, null, 2);
                break;
            }
        }
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode) {
        // Only the retry dialog's code 1 is handled. Just the first failed request whose listener
        // type equals 1 is resent, and true marks the click as consumed.
        if (requestCode == 1) {
            for (Request request : requestList) {
                if (request.returnWithError && request.listener != null && request.listener.getType() == requestCode) {
                    request.returnWithError = false;
                    mRequestManager.execute(request);
                    addProgress();
                    break;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onCancelButtonClicked(int type) {
        if (type == 1) {
            for (Request request : requestList) {
                // The loop breaks right after remove, so the for-each never steps on past a list
                // it has just modified.
                if (request.returnWithError && request.listener != null && request.listener.getType() == type) {
                    requestList.remove(request);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the head warning with request code 2, whose positive answer calls back into this
     * method. Example: with warnings A and B, the first call shows A, the second shows B, and the
     * third sends the request carrying A's and B's params plus sure=true.
     */
    public void onNextClicked() {
        if (warnings != null && warnings.size() > 0) {
            Warning warning = warnings.get(0);
            WarningDialogFragment.WarningDialogBuilder warningDialogBuilder = new WarningDialogFragment.WarningDialogBuilder(CoreApp.getAppContext(), getFragmentManager(), WarningDialogFragment.class);
            warningDialogBuilder.setRequestCode(2);
            // Only code -101 shows the server's own text; other codes use a generic string.
            if (warning.code == -101) {
                warningDialogBuilder.mMessage = warning.message;
            } else {
                warningDialogBuilder.mMessageId = R.string.server_warning_no_code;
            }
            // Button type 1 maps to positive, 2 to negative and 0 to neutral (with its URI); other
            // types are ignored.
            for (WarningButton button : warning.buttons) {
                switch (button.type) {
                    case 1:
                        warningDialogBuilder.mPositiveButtonTextId = button.title;
                        break;
                    case 2:
                        warningDialogBuilder.mNegativeButtonTextId = button.title;
                        break;
                    case 0:
                        warningDialogBuilder.mNeutralButtonTextId = button.title;
                        warningDialogBuilder.mUri = button.uri;
                        break;
                }
            }
            warningDialogBuilder.show();
            // The params of the warning being shown are added to the kept request before it is
            // dropped from the list.
            final HashMap<String, String> params = warnings.get(0).params;
            for (String key : params.keySet()) {
                warningExceptionRequest.appendParameter(key, params.get(key));
            }
            warnings.remove(0);
        } else {
            // Throws NullPointerException if no request is held when the chain ends.
            Objects.requireNonNull(warningExceptionRequest).appendParameter("sure", String.valueOf(true));
            sendRequest(warningExceptionRequest);
        }
    }


    /**
     * True as soon as any request in the list is flagged as failed.
     */
    public boolean hasFailedRequests() {
        for (Request request : requestList) {
            if (request.returnWithError) return true;
        }
        return false;
    }

    /**
     * Shows a dialog with the provided message and a retry button
     *
     * @param message Error to be shown
     */
    public void showRequestErrorDialog(String message) {
        // Nothing is shown while the fragment is detached from an activity.
        if (getActivity() == null) return;
        final SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
        builder.mPositiveButtonTextId = R.string.button_retry;
        // Request code 1 ties the retry button to the resend path in onPositiveButtonClicked.
        final SimpleDialogFragment.SimpleDialogBuilder retryBuilder = (SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(1);
        retryBuilder.mMessage = message;
        retryBuilder.show();
    }

    /**
     * Handles custom exception from server
     * according to its error code
     *
     * @param exception   Error to be shown
     * @param request     Request that was executed
     * @param requestCode Code of the request
     * @return True if the exception was handled
     */
    public boolean showCustomErrorDialog(CustomRequestException exception, Request request, int requestCode) {
        // Returns false for a null exception or a detached fragment; every branch that runs
        // returns true.
        if (getActivity() != null && exception != null) {
            // The activity's ConfirmListener, if any, gets first chance, and returning true ends
            // handling here.
            final ConfirmListener confirm = AppUtils.getConfirmListener(getActivity());
            if (null != confirm && confirm.onHandleRequest(exception, request)) {
                return true;
            }
            // Code -103 logs out with the server message and code 3 without one; both casts
            // require a matching activity type.
            switch (exception.errorCode) {
                case -103: {
                    ((MainActivity) getActivity()).onLogout(true, false, exception.getMessage());
                    return true;
                }
                case 1: {
                    // Subclasses can claim confirmation handling through onHandleNeedConfirm;
                    // otherwise a confirm screen gets the message, the request and the details.
                    if (!onHandleNeedConfirm(exception, request)) {
                        final Bundle b = new Bundle();
                        ConfirmFragment.putArguments(b, exception.getMessage(), request, exception.details);
                        ((MainActivity) getActivity()).showConfirmFragment(this, b, null, -1);
                    }
                    return true;
                }
                case 3: {
                    ((BaseActivity) getActivity()).onLogout(true, false, null);
                    return true;
                }
                case 5: {
                    // The request is kept so it can be resent once every warning is confirmed;
                    // with no warnings or no request only a generic error is shown.
                    warnings = exception.details.getParcelableArrayList("warnings");
                    // A missing or empty warning list, or a null request as from handleErrors,
                    // shows only a generic error.
                    if (warnings == null || warnings.isEmpty() || request == null) {
                        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                        builder.mMessageId = R.string.server_error_no_code;
                        builder.show();
                    } else {
                        warningExceptionRequest = request;
                        onNextClicked();
                    }
                    return true;
                }
                case -102: {
                    showErrorInDialogOrViewState(this, getViewState(), requestCode, exception.getMessage());
                    return true;
                }
                case -99: {
                    // The stored "fragment_login" preference and the instance id are cleared
                    // before returning to login. LoginByPin gets a PIN-specific message, DeletePin
                    // gets none, and every other request gets a common one.
                    FakturaApp.getPrefs().edit()
                            .remove("fragment_login")
                            .apply();
                    Session.clearInstanceId();
                    if (request instanceof LoginByPin) {
                        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                        builder.mMessageId = R.string.pin_code_instance_id_not_found;
                        builder.show();
                    } else if (!(request instanceof DeletePin)) {
                        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                        builder.mMessageId = R.string.common_instance_id_not_found;
                        builder.show();
                    }
                    PinCodeFragment.resetToLoginFragment((BaseActivity) getActivity());
                    return true;
                }
                default: {
                    // Any other code is turned into text by ErrorHandler and shown through the
                    // same dialog-or-view-state helper.
                    final String message = ErrorHandler.getTextError(getContext(), exception.errorCode, exception.getMessage());
                    showErrorInDialogOrViewState(this, getViewState(), requestCode, message);
                    return true;
                }
            }
        } else return false;
    }

    /**
     * Hook for subclasses; returning true suppresses the default confirm screen for error code 1.
     */
    public boolean onHandleNeedConfirm(CustomRequestException exception, Request request) {
        return false;
    }

    /**
     * Obtained from the activity via AppUtils.getConfirmListener; onHandleRequest returns true to
     * consume an exception before the default handling.
     */
    public interface ConfirmListener {
        boolean onHandleRequest(CustomRequestException exception, Request request);

        boolean addOtpMessage(OtpMessage otp);
    }
}
