/*
 * Login screen: it checks that both fields are filled, then sends a LoginRequest. The result comes
 * back through LoginRequestListener, which passes the LoginInfo to MainActivity.onLogin. The last
 * login typed is kept in preferences and filled in on fresh creation. action makes a short login
 * only when an instance id exists and the typed login matches the saved one, ignoring case and an
 * "f2b-" prefix; otherwise it makes a full login and clears the stored group and bank choice. Some
 * server error codes are handled here, and code -99 clears the instance id and reruns action,
 * which then makes a full login.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.LoginRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.LoginConfirmationInfo;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.BottomSwipeLayout;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Логин на сервер
 *
 * @see R.layout#fragment_login
 */
public class LoginFragment extends EntryFragment implements TextView.OnEditorActionListener {

    public EditText login;
    public EditText password;


    /**
     * Returns the login last stored by action under "fragment_login", or null if none was stored.
     */
    public static String getSavedLogin() {
        return FakturaApp.getPrefs().getString("fragment_login", null);
    }
    @Override
    public boolean needReset() {
        return true;
    }
    @Override
    public void action() {
        // fullLogin starts true and becomes false only when an instance id exists and the typed
        // login matches the saved one.
        final String login = this.login.getText().toString();
        boolean fullLogin = true;
        // With no instance id, every login is full.
        if (!TextUtils.isEmpty(Session.getInstanceId())) {
            String savedLogin = getSavedLogin();
            if (!TextUtils.isEmpty(savedLogin)) {
                // Only the first "f2b-" is removed, so a saved "f2b-Ivan" becomes "Ivan".
                savedLogin = savedLogin.replaceFirst("f2b-", "");
            }
            // Example: saved "f2b-Ivan" and typed "ivan" give "Ivan" and "ivan", which match
            // ignoring case, so a short login is made. With no saved login, the typed text is
            // compared unchanged against null or empty, and a non-empty login cannot match.
            if ((TextUtils.isEmpty(savedLogin) ? login : login.replaceFirst("f2b-", ""))
                    .equalsIgnoreCase(savedLogin)) {
                fullLogin = false;
            }
        }
        if (fullLogin) {
            // A full login drops the stored group and bank selection.
            FakturaApp.getPrefs().edit()
                    .remove("selected_gro_id")
                    .remove("selected_bank_id")
                    .apply();
        }
        // The login is stored before the request is sent, so it is kept even if the login then
        // fails.
        prefs.edit().putString("fragment_login", login).apply();
        LoginRequest request = new LoginRequest(login, password.getText().toString(), fullLogin);
        request.listener = new LoginRequestListener(this);
        sendRequest(request);
    }
    @Override
    public boolean hasBottomActions() {
        // Bottom actions show only when the bank list exists and has at least one bank.
        return BanksHelper.instance.banks != null && !BanksHelper.instance.banks.isEmpty();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the fragment has no activity.
        MainActivity act = (MainActivity) getActivity();
        if (act == null) return;
        switch (v.getId()) {
            case R.id.forgot_password_link: {
                // Forgot-password opens the web recovery page when the recovery URL resource is
                // non-empty, and RecoverLoginFragment otherwise.
                if (!TextUtils.isEmpty(FakturaApp.getContext().getString(R.string.password_recovery_url)))
                    innerClick(new RestorePasswordWebViewFragment());
                else
                    innerClick(new RecoverLoginFragment());
                break;
            }
            case R.id.sign_in:
                signIn(act);
                break;
            case R.id.registration: {
                AppUtils.actionView(act, getString(R.string.registration_url));
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks the fields in order. Both empty gives no_login_and_password, only login empty gives
     * login_alert_hint, and only password empty gives password_alert_hint. Any of these shows a
     * dialog with that message and sends nothing. A resultInfo of 0 means both fields are filled.
     */
    public final void signIn(BaseActivity act) {
        boolean setLogin = this.login.getText().length() == 0;
        boolean setPassword = this.password.getText().length() == 0;
        int resultInfo = 0;
        if (setLogin && setPassword) {
            resultInfo = R.string.no_login_and_password;
        } else if (setLogin) {
            resultInfo = R.string.login_alert_hint;
        } else if (setPassword) {
            resultInfo = R.string.password_alert_hint;
        }

        if (resultInfo == 0) {
            UiUtils.hideKeyboard(act);
            // The request is started through FileUtils.safeCalledAction rather than by calling
            // action directly. Permission results are also forwarded to FileUtils at the end of
            // the class.
            FileUtils.safeCalledAction(LoginFragment.this);
        } else {
            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(LoginFragment.this);
            builder.mMessageId = resultInfo;
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BottomSwipeLayout layout = (BottomSwipeLayout) inflater.inflate(R.layout.fragment_login, container, false);
        this.layout = layout;
        login = layout.findViewById(R.id.login);
        password = layout.findViewById(R.id.password);
        password.setOnEditorActionListener(this);
        // The saved login is filled in only on fresh creation, so restored text is not
        // overwritten. Focus then moves to the password.
        if (savedInstanceState == null) {
            String l = getSavedLogin();
            if (!TextUtils.isEmpty(l)) {
                login.setText(l);
                password.requestFocus();
            }
        }
        layout.findViewById(R.id.sign_in).setOnClickListener(this);
        layout.findViewById(R.id.forgot_password_link).setOnClickListener(this);
        String url = getString(R.string.registration_url);
        // The registration button is hidden when the registration URL resource is empty.
        layout.findViewById(R.id.registration).setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        layout.findViewById(R.id.registration).setOnClickListener(this);

        AppUtils.applyTopInset(layout.findViewById(R.id.content));
        // The second child of the swipe layout gets the bottom inset.
        AppUtils.applyBottomInset(layout.getChildAt(1), true);
        AppUtils.applyBottomInset(layout.findViewById(R.id.navigation_bar_scrim), true);

        return layout;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BaseActivity act = (BaseActivity) getActivity();
        // The IME send action on the password field signs in. Returning false still lets the
        // default editor handling run.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (act != null) {
                signIn(act);
            }
        }
        return false;
    }

    @Override
    public boolean onPositiveButtonClicked(int rc) {
        switch (rc) {
            // Request code 1234 makes the positive button open the contacts screen.
            case 1234: {
                innerClick(ContactsFragment.newInstance());
                return true;
            }
            default: {
                return super.onPositiveButtonClicked(rc);
            }
        }
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request r, int requestCode) {
        switch (e.errorCode) {
            // For codes 11 and 12 the password is cleared, and then the normal error dialog is
            // shown.
            case 11:
            case 12: {
                password.setText(null);
                return super.showCustomErrorDialog(e, r, requestCode);
            }
            // Code 9 pops the current back stack entry and pushes the password change page. It
            // returns true, so no error dialog appears.
            case 9: {
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    BaseFragment changePassword = new ChangePasswordFragment();
                    changePassword.setPageNameExtra("security-password-reset-page", null);
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    activity.addToBackStack(changePassword, null);
                }
                return true;
            }
            case -99: { // сбросить идентификатор экземпляра и повторить вход
                Session.clearInstanceId();
                // The instance id is now empty, so this rerun always makes a full login.
                action();
                return true;
            }
        }
        return super.showCustomErrorDialog(e, r, requestCode);
    }

    /**
     * Gets the login result through ConfirmationRequestListener, with a LoginConfirmationInfo.
     */
    public static class LoginRequestListener extends ConfirmationRequestListener<LoginFragment> {

        public LoginRequestListener(LoginFragment fragment) {
            super(fragment, new LoginConfirmationInfo());
        }

        @Override
        public void setBundle(Bundle result) {
            LoginInfo loginInfo = result.getParcelable("saved_bundle_data");
            // On success the password field is cleared before the activity is told.
            fragment.password.setText("");
            //успешно
            MainActivity act = (MainActivity) fragment.getActivity();
            if (act != null) {
                // Whether a PIN still has to be set up is passed along with the login info.
                act.onLogin(loginInfo, PinCodeFragment.isNeedConfigurePin());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FileUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
