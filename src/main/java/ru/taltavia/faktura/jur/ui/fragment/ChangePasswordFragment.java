/*
 * Lets the user change their password by entering the old one and the new one twice. Every text
 * edit re-runs validate. validate shows a match or mismatch marker and enables the button only
 * when the old password is filled and both new entries are equal and non-empty. A click sends a
 * change request; on success the listener shows a toast, pops the back stack and logs in again
 * with the login info from the result. Server error codes 11 and 12 take the same toast-and-pop
 * path before the usual error dialog.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ChangePasswordRequest;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.LoginViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class ChangePasswordFragment extends DataDroidFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    public EditText oldPassword;
    public EditText newPassword;
    public EditText repeatPassword;
    public View positiveResult;
    public View negativeResult;
    public Button changePasswordBtn;
    public LoginViewState viewState;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(view, false, true, true);
        AppUtils.applyBottomInset(view.findViewById(R.id.content));

        // Returned from getViewState; it is built from the activity rather than from this
        // fragment's view.
        viewState = new LoginViewState(getActivity());
        oldPassword = view.findViewById(R.id.old_password);
        oldPassword.addTextChangedListener(this);
        newPassword = view.findViewById(R.id.new_password);
        newPassword.addTextChangedListener(this);
        repeatPassword = view.findViewById(R.id.re_enter_new_password);
        repeatPassword.addTextChangedListener(this);
        // Only the repeat field handles the keyboard action.
        repeatPassword.setOnEditorActionListener(this);
        positiveResult = view.findViewById(R.id.positive_result);
        negativeResult = view.findViewById(R.id.negative_result);
        changePasswordBtn = view.findViewById(R.id.change_password);
        changePasswordBtn.setOnClickListener(this);
        view.findViewById(R.id.recommendations).setOnClickListener(this);

        // Runs once after all views are bound, so the button starts disabled and both markers
        // start hidden for empty fields.
        validate();
        return view;
    }

    /**
     * Keeps the markers and the button state in step with the three fields and returns whether a
     * request may be sent. For example, new "abc" and repeat "abd" show the mismatch marker and
     * disable the button even when the old password is filled. New and repeat both "abc" plus a
     * non-empty old password enable the button and return true.
     */
    public final boolean validate() {
        boolean passwordsOk = false;
        // While either new field is empty, both markers stay hidden, so half-typed input shows
        // neither result.
        if (!TextUtils.isEmpty(newPassword.getText()) && !TextUtils.isEmpty(repeatPassword.getText())) {
            if (newPassword.getText().toString().equals(repeatPassword.getText().toString())) {
                positiveResult.setVisibility(View.VISIBLE);
                negativeResult.setVisibility(View.GONE);
                passwordsOk = true;
            } else {
                positiveResult.setVisibility(View.GONE);
                negativeResult.setVisibility(View.VISIBLE);
            }
        } else {
            positiveResult.setVisibility(View.GONE);
            negativeResult.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(oldPassword.getText()) && passwordsOk) {
            changePasswordBtn.setEnabled(true);
            return true;
        } else {
            changePasswordBtn.setEnabled(false);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                // Checked again at click time, so a request is sent only for fields that currently
                // pass validate.
                if (validate()) {
                    // All three values are sent in this order, the repeated password included.
                    Request request = new ChangePasswordRequest(new String[]{oldPassword.getText().toString(),
                            newPassword.getText().toString(),
                            repeatPassword.getText().toString()});
                    request.listener = new ChangePasswordListener(this);
                    sendRequest(request);
                }
                break;
            case R.id.recommendations:
                if (getActivity() != null) {
                    // The dialog is built with this fragment as its target, and its only button
                    // uses the positive text.
                    SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                    builder.mTitleId = R.string.recommendations_title;
                    // The percent and less-than signs are passed as format arguments into the
                    // recommendations string.
                    builder.mMessage = getString(R.string.recommendations_text, "%", "<");
                    builder.mNegativeButtonTextId = R.string.positive;
                    builder.show();
                }
                break;
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The send action only hides the keyboard and consumes the event; it does not submit the
        // change.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            UiUtils.hideKeyboard(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Unlike the calendar listener, this is an inner class, so it also holds a reference to the
     * enclosing fragment.
     */
    public class ChangePasswordListener extends OverContentRequestListener<ChangePasswordFragment> {

        public ChangePasswordListener(ChangePasswordFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The screen is closed first, and the re-login happens only if the fragment was still
            // attached. The host must be a BaseActivity, or the cast fails.
            FragmentActivity activity = passwordChanged();
            if (activity != null) {
                LoginInfo loginInfo = bundle.getParcelable("saved_bundle_data");
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.onLogin(loginInfo, PinCodeFragment.isNeedConfigurePin());
            }
        }
    }

    /**
     * Shows the success toast and pops the back stack when attached. Returns the activity, or null
     * when detached, in which case neither step happens and callers skip their own work.
     */
    public final FragmentActivity passwordChanged() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, R.string.change_success, Toast.LENGTH_LONG).show();
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack();
        }
        return activity;
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request request, int resultCode) {
        // Codes 11 and 12 close the screen as a success would, and the default error dialog is
        // still shown afterwards. Every other code goes straight to the default handling.
        switch (e.errorCode) {
            case 11:
            case 12:
                passwordChanged();
                return super.showCustomErrorDialog(e, request, resultCode);
        }

        return super.showCustomErrorDialog(e, request, resultCode);
    }

}
