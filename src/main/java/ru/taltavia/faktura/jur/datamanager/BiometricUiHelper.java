/*
 * Shows a strong-biometric prompt bound to a cipher from BiometricModule and handles its outcome
 * for the PIN screen. On success it either decrypts the stored PIN and sends a LoginByPin request,
 * or, while a PIN or biometrics is being configured, encrypts the entered PIN and saves it with
 * its IV. On error or cancel it switches the fingerprint flag off and navigates according to how
 * the screen was opened. The crypto object's mode must match the path taken: decrypt for login,
 * encrypt for configuration.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ru.taltavia.faktura.jur.api.network.request.LoginByPin;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.fragment.PinCodeFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.request.Request;

@TargetApi(Build.VERSION_CODES.M)
public class BiometricUiHelper {

    /**
     * Marker interface with no methods; both handlers downcast it to PinCodeFragment to reach that
     * fragment's state and activity.
     */
    public final Callback callback;
    /**
     * Set through the fragment's own helper reference once the prompt reports success.
     */
    public boolean isAuthenticationSucceeded;

    public BiometricUiHelper(@NonNull Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns false without showing anything when strong biometrics are unavailable or the crypto
     * object is null, for example after a failed cipher set-up, so the caller can fall back to PIN
     * entry; returns true once the prompt has started.
     */
    public boolean showFingerprintAuthenticateDialog(@Nullable BiometricPrompt.CryptoObject cryptoObject, @StringRes int titleRes, @NonNull Fragment fragment, boolean isAbleToSkip) {
        BiometricManager biometricManager = BiometricManager.from(FakturaApp.getContext());
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS || cryptoObject == null) {
            return false;
        }

        String title = FakturaApp.getContext().getString(titleRes);
        // The negative button acts as "skip"; pressing it arrives in onAuthenticationError as
        // ERROR_NEGATIVE_BUTTON.
        CharSequence negativeText = FakturaApp.getContext().getText(R.string.pin_code_skip);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setNegativeButtonText(negativeText)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();

        // The main-thread executor lets the handlers show toasts and dialogs and touch views
        // directly.
        Executor executor = ContextCompat.getMainExecutor(FakturaApp.getContext());

        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // A cancel or a press of the negative button counts as a skip and only changes
                // which toast text is shown.
                boolean skipedByUser = errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON;
                // The callback is always the pin code screen
                PinCodeFragment pinCodeFragment = (PinCodeFragment) callback;
                BaseActivity activity = (BaseActivity) pinCodeFragment.getActivity();
                if (activity != null) {
                    // Any error, including a skip, switches biometric login off.
                    FakturaApp.getPrefs().edit().putBoolean("turn_on_fingerprint", false).apply();
                    if (pinCodeFragment.openedFromSettings || pinCodeFragment.isConfigurePin) {
                        Toast.makeText(activity, skipedByUser ? R.string.fingerprint_skip_toast : R.string.fingerprint_not_success,
                                Toast.LENGTH_LONG).show();
                    }
                    // When opened from settings the screen goes back; during PIN set-up or when
                    // skipping is allowed the app continues to its first page; otherwise the user
                    // stays on the PIN screen.
                    if (pinCodeFragment.openedFromSettings) {
                        activity.onBackPressed();
                    } else if (pinCodeFragment.isConfigurePin || isAbleToSkip) {
                        activity.loggedAndShowFirstPage();
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                PinCodeFragment pinCodeFragment = (PinCodeFragment) callback;
                pinCodeFragment.biometricUiHelper.isAuthenticationSucceeded = true;
                // Login mode applies only when neither configuration flag is set; otherwise the
                // entered PIN is encrypted and stored.
                if (!pinCodeFragment.isConfigurePin && !pinCodeFragment.isConfigureBiometric) {
                    // Decrypt the saved pin and log in with it
                    BiometricModule biometricModule = pinCodeFragment.biometricModule;
                    String pin = null;
                    String encryptedPin = biometricModule.mSharedPreferences.getString("pkpr", null);
                    if (!TextUtils.isEmpty(encryptedPin)) {
                        try {
                            // Works only if the cipher was initialized in decrypt mode with the
                            // stored IV; a padding or block failure means the saved data can't be
                            // used, so it is cleared.
                            pin = new String(biometricModule.mCipher.doFinal(Base64.decode(encryptedPin.getBytes(), Base64.DEFAULT)));
                        } catch (IllegalBlockSizeException | BadPaddingException e) {
                            e.printStackTrace();
                            BiometricModule.clearSavedPin();
                        }
                    }
                    // Covers both a missing stored PIN and a failed decryption: biometrics are
                    // switched off, an error dialog is shown and the fingerprint button is hidden,
                    // leaving manual PIN entry.
                    if (TextUtils.isEmpty(pin)) {
                        FragmentActivity activity = pinCodeFragment.getActivity();
                        FakturaApp.getPrefs().edit().putBoolean("turn_on_fingerprint", false).apply();
                        if (activity != null) {
                            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(activity);
                            builder.mMessageId = R.string.fingerprint_error_on_decrpyt;
                            builder.show();
                        }
                        if (pinCodeFragment.fingerprintView != null) {
                            pinCodeFragment.fingerprintView.setVisibility(View.GONE);
                        }
                    } else {
                        Request request = new LoginByPin(pin);
                        // The login response is handled by the fragment's LoginRequestListener, as
                        // with a manually entered PIN.
                        request.listener = new PinCodeFragment.LoginRequestListener(pinCodeFragment);
                        pinCodeFragment.sendRequest(request);
                    }
                } else {
                    // Encrypt and save the entered pin
                    pinCodeFragment.isConfigureBiometric = false;
                    boolean pinSaved = false;
                    String pin = pinCodeFragment.pin;
                    if (pin != null && !pin.isEmpty()) {
                        BiometricModule biometricModule = pinCodeFragment.biometricModule;
                        try {
                            // Needs a cipher in encrypt mode; the IV the cipher generated is read
                            // after doFinal and saved next to the ciphertext, both as Base64, for
                            // later decryption.
                            byte[] encryptedPin = biometricModule.mCipher.doFinal(pin.getBytes(Constants.UTF_8));
                            biometricModule.mSharedPreferences.edit()
                                    .putString("pkpr", Base64.encodeToString(encryptedPin, Base64.DEFAULT))
                                    .putString("encryptionIv", Base64.encodeToString(biometricModule.mCipher.getIV(), Base64.DEFAULT))
                                    .apply();
                            pinSaved = true;
                        } catch (IllegalBlockSizeException | BadPaddingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The fingerprint flag follows the actual save result, so an empty PIN or an
                    // encryption error leaves biometric login off.
                    FakturaApp.getPrefs().edit().putBoolean("turn_on_fingerprint", pinSaved).apply();
                    BaseActivity activity = (BaseActivity) pinCodeFragment.getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, pinSaved ? R.string.fingerprint_success : R.string.fingerprint_not_success,
                                Toast.LENGTH_LONG).show();
                        if (pinCodeFragment.openedFromSettings) {
                            activity.onBackPressed();
                        } else {
                            activity.loggedAndShowFirstPage();
                        }
                    }
                }
            }
        };

        // The prompt is tied to the fragment's lifecycle, and its callbacks run on the main
        // executor created above.
        BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, executor, authenticationCallback);

        biometricPrompt.authenticate(promptInfo, cryptoObject);
        return true;
    }

    public interface Callback {
    }
}
