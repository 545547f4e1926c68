/*
 * Drives a four-digit PIN screen in one of three modes read from the arguments: logging in by PIN,
 * setting a new PIN that must be typed twice and match, and checking the current PIN before
 * biometric unlock is turned on. Keyboard taps add digits to the PinCodeBlock, and once four are
 * in, onClick stores the first entry in helpString, compares the second with it, or moves on to
 * sending. action() sends VerifyPin, SetPin or LoginByPin, each with its own listener. The set and
 * verify listeners copy the returned pin into the pin field and open the biometric prompt in
 * encrypt mode. Login mode opens it in decrypt mode while a saved pin exists and the fragment is
 * visible.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import javax.crypto.Cipher;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.DeletePin;
import ru.taltavia.faktura.jur.api.network.request.LoginByPin;
import ru.taltavia.faktura.jur.api.network.request.SetPin;
import ru.taltavia.faktura.jur.api.network.request.VerifyPin;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.datamanager.BiometricUiHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.FingerprintView;
import ru.taltavia.faktura.jur.ui.view.PinCodeBlock;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class PinCodeFragment extends EntryFragment implements BiometricUiHelper.Callback, BackInterface {
	public BiometricModule biometricModule;
	public BiometricUiHelper biometricUiHelper;
	/**
	 * Filled by setPinCode from the "pin" value of a SetPin or VerifyPin response, or from
	 * "json/loginByPin" after a login; when it is null or empty the listeners skip the biometric
	 * enrollment prompt.
	 */
	public String pin;
	/**
	 * Set to true by the set and verify listeners right before they request an encrypt-mode crypto
	 * object.
	 */
	public boolean isConfigureBiometric;

	public PinCodeBlock pinCodeBlock;
	public ViewGroup keyboardLayout;
	public TextView pinHint;
	public FingerprintView fingerprintView;

	/**
	 * For set pin code action
	 */
	public String helpString;

	/**
	 * isConfigurePin caches the argument flag in onCreate; openedFromSettings selects the opaque
	 * look, hides the cancel button and keeps back presses from skipping setup.
	 */
	public boolean isConfigurePin, openedFromSettings;

	/**
	 * Configure mode opened from settings; adding from_settings after setArguments works because
	 * getArguments returns the very bundle that was just set.
	 */
	public static PinCodeFragment fromSettings() {
		PinCodeFragment fragment = new PinCodeFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_configure_pin_key", true);
		fragment.setArguments(args);
		fragment.getArguments().putBoolean("from_settings", true);
		return fragment;
	}

	/**
	 * Returns a set-PIN fragment only when the PIN feature is on (true if never stored) and no
	 * user PIN is recorded, otherwise null, which the caller must handle; on a fresh install both
	 * defaults apply, so a fragment is returned.
	 */
	public static Fragment isNeedConfigurePin() {
		SharedPreferences prefs = FakturaApp.getPrefs();
		if (prefs.getBoolean("turn_on_pin_code", true)
			&& !prefs.getBoolean("has_user_pin_code?", false)) {
			Fragment fragment = new PinCodeFragment();
			Bundle args = new Bundle();
			args.putBoolean("is_configure_pin_key", true);
			fragment.setArguments(args);
			return fragment;
		}
		return null;
	}

	/**
	 * Clearing the flag and the saved biometric pin before logging out makes the next start offer
	 * PIN setup again instead of PIN login.
	 */
	public static void resetToLoginFragment(BaseActivity activity) {
		FakturaApp.getPrefs().edit().putBoolean("has_user_pin_code?", false).apply();
		BiometricModule.clearSavedPin();
		activity.onLogout(true, true, null);
	}

	public final boolean isVerify() {
		Bundle arguments = getArguments();
		return arguments != null && arguments.getBoolean("verify_pin", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		isConfigurePin = isConfigurePin();
		this.openedFromSettings = args != null && args.getBoolean("from_settings", false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the first PIN entry across recreation so a repeat entry in progress survives;
		// onCreateView reads it back.
		outState.putString("pin_help_string", helpString);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		int layout = (isConfigurePin) ? R.layout.fragment_pincode_set : R.layout.fragment_pincode;

		View root = inflater.inflate(layout, container, false);

		this.pinCodeBlock = (PinCodeBlock) root.findViewById(R.id.pin_text_block);
		this.pinHint = (TextView) root.findViewById(R.id.pin_text_hint);
		TextView pinWarning = (TextView) root.findViewById(R.id.pin_text_warning);
		// Only the full-screen flow gets a cancel button; in settings the toolbar navigation
		// leaves the screen.
		if (!openedFromSettings) {
			View cancel = root.findViewById(R.id.pin_code_cancel);
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(this);
		}

		if (openedFromSettings) {
			root.setBackgroundResource(R.color.fr_bg);
			this.pinHint.setTextColor(UiUtils.PRIMARY_TEXT);
			pinWarning.setTextColor(UiUtils.SECONDARY_TEXT);
		} else {
			// inverted pin circles on the transparent background
			pinCodeBlock.invert = true;
			// Inverted circles start transparent; digit entry then checks invert to pick the
			// matching selected drawable.
			for (View circle : pinCodeBlock.views) {
				circle.setBackgroundResource(R.drawable.pin_circle_transparent);
			}
		}

		//biometric part
		biometricModule = new BiometricModule();
		biometricUiHelper = new BiometricUiHelper(this);

		if (isConfigurePin) {
			//configuring pin part
			Toolbar toolbar = root.findViewById(R.id.toolbar);
			AppUtils.applyTopInset(toolbar);
			toolbar.setNavigationOnClickListener(new PinCodeBackClickListener(this));
			if (openedFromSettings) {
				toolbar.setBackgroundColor(UiUtils.ACCENT_COLOR);
			}
			//show pin code set header
			if (savedInstanceState != null) {
				// A restored non-empty helpString makes the hint below ask for the repeat entry
				// instead of the first one.
				helpString = savedInstanceState.getString("pin_help_string");
			}
			if (isVerify()) {
				toolbar.setTitle(R.string.fingerprint_enable);
				pinWarning.setText(R.string.fingerprint_enter_pin);
				pinHint.setText(R.string.pin_code_hint_enter);
			}
			else {
				if (!openedFromSettings) {
					toolbar.setNavigationIcon(R.drawable.ic_close);
				}
				pinHint.setText(TextUtils.isEmpty(helpString) ? R.string.pin_code_hint_enter_set
				                                              : R.string.pin_code_hint_enter_repeat);
			}
		}
		else {
			// The fingerprint button exists only in login mode and only when a pin was saved for
			// biometric unlock.
			if (BiometricModule.hasSavedPin()) {
				View fingerprintStub = root.findViewById(R.id.fingerprint_stub);
				fingerprintStub.setVisibility(View.VISIBLE);

				fingerprintView = root.findViewById(R.id.fingerprint);
				fingerprintView.setOnClickListener(this);
				if (isConfigurePin()) {
					fingerprintView.setColorFilter(UiUtils.getColor(R.color.primary_text));
				}

				TextView fingerHint = root.findViewById(R.id.fingerprint_hint);
				fingerHint.setVisibility(View.VISIBLE);
			}

		}

		keyboardLayout = root.findViewById(R.id.keyboard);
		// Every child of the keyboard is sent to onClick; digits are told apart there by their
		// position in this layout.
		for (int i = 0; i < keyboardLayout.getChildCount(); i++) {
			//noinspection ConstantConditions
			keyboardLayout.getChildAt(i).setOnClickListener(this);
		}

		if (!isConfigurePin) {
			ViewGroup content = root.findViewById(R.id.content);

			AppUtils.applyTopAndBottomInset(root.findViewById(R.id.content));
			AppUtils.applyBottomInset(root.findViewById(R.id.bottom), true);
			AppUtils.applyBottomInset(root.findViewById(R.id.navigation_bar_scrim), true);
		} else {
			AppUtils.applyBottomInset(keyboardLayout);
		}

		return root;
	}

	@Override
	public boolean hasBottomActions() {
		if (isConfigurePin()) {
			return false;
		}
		ArrayList<Bank> banks = BanksHelper.instance.banks;
		return banks != null && !banks.isEmpty();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		showFingerprintDialogIfNeeded(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		showFingerprintDialogIfNeeded(isHidden());
	}

	/**
	 * Called from onResume and onHiddenChanged so the unlock prompt returns whenever the login
	 * screen becomes visible; biometricUiHelper is null until the view is created, which keeps
	 * this from running earlier.
	 */
	public final void showFingerprintDialogIfNeeded(boolean isHidden) {
		if (biometricUiHelper != null && !isConfigurePin && BiometricModule.hasSavedPin() && !isHidden) {
			// A cipher left from an earlier successful authentication is dropped before a new
			// crypto object is requested.
			if (biometricUiHelper.isAuthenticationSucceeded) {
				biometricModule.mCipher = null;
			}
			BiometricPrompt.CryptoObject crypto = biometricModule.getCryptoObject(Cipher.DECRYPT_MODE);
			biometricUiHelper.showFingerprintAuthenticateDialog(crypto, R.string.enter_app, this, false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// When FileUtils reports false for this result, the entered digits and any first entry are
		// discarded.
		if (!FileUtils.onRequestPermissionsResult(this, requestCode, grantResults)) {
			clearPinCodeBlock();
		}
	}

	/**
	 * Resetting helpString restarts a set flow from the first entry; the hint is reset only for
	 * setting, as verify mode keeps its own text.
	 */
	public final void clearPinCodeBlock() {
		helpString = null;
		if (isConfigurePin && !isVerify()) {
			pinHint.setText(R.string.pin_code_hint_enter_set);
		}
		pinCodeBlock.flip();
	}

	@Override
	public void action() {
		// Verify takes precedence over configure, because a verify screen is also created in
		// configure mode, as onCreateView shows.
		String pin = pinCodeBlock.getPin();
		Request request;

		if (isVerify()) {
			request = new VerifyPin(pin);
			request.listener = new VerifyPinListener(this);
		} else if (isConfigurePin) {
			request = new SetPin(pin);
			request.listener = new SetPinListener(this);
		} else {
			request = new LoginByPin(pin);
			request.listener = new LoginRequestListener(this);
		}
		sendRequest(request);

	}

	@Override
	public void onClick(View v) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity == null) return;
		switch (v.getId()) {

			case R.id.backspace:
				pinCodeBlock.clearDigit();
				break;
			case R.id.fingerprint:
				BiometricPrompt.CryptoObject crypto = biometricModule.getCryptoObject(Cipher.DECRYPT_MODE);
				biometricUiHelper.showFingerprintAuthenticateDialog(crypto, R.string.enter_app, this, false);
				break;
			case R.id.pin_code_cancel:
				// Cancel skips setup in configure mode; in login mode it asks to delete the PIN,
				// and the answer comes back through onPositiveButtonClicked with code 4321.
				if (isConfigurePin) {
					continueLogin(activity);
				} else {
					// 4321 is the request code of the delete pin dialog
					SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
					builder.mMessageId = R.string.pin_code_cancel_text;
					builder = (SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(4321);
					builder.mPositiveButtonTextId = R.string.text_continue;
					builder.show();
				}
				break;
			default:
				// A non-negative index means the view is a keyboard child; any other view goes to
				// the parent's handler.
				int idx = keyboardLayout.indexOfChild(v);
				if (idx >= 0) {
					// append the pressed digit to the pin block
					String digit = ((TextView) v).getText().toString();
					boolean pinCodeComplete;
					// next counts entered digits from 0 to 4 and is also the index of the circle
					// to fill; for example with next 3 and digit 7, circle 3 is selected, 7 is
					// appended and next becomes 4, completing the PIN.
					int next = pinCodeBlock.next;
					if (next < 4) {
						pinCodeBlock.next = next + 1;
						pinCodeBlock.views[next].setBackgroundResource(pinCodeBlock.invert
								? R.drawable.pin_circle_selected_transparent : R.drawable.pin_circle_selected);
						pinCodeBlock.pin = pinCodeBlock.pin + digit;
						pinCodeComplete = pinCodeBlock.next == 4;
					} else {
						// A tap with the block already full repeats the completion step, so the
						// same PIN is handled again.
						pinCodeComplete = true;
					}
					if (pinCodeComplete && (pinCodeBlock.next >= 4) && getActivity() != null) {
						String pin = pinCodeBlock.getPin();
						if (isVerify()) {
							action();
						} else if (isConfigurePin) {
							// First entry: store it and clear the circles for the repeat; second
							// entry: send only if equal, so 1234 then 1243 clears both and shows
							// the mismatch dialog.
							if (helpString == null) {
								helpString = pin;
								pinCodeBlock.flip();
								pinHint.setText(R.string.pin_code_hint_enter_repeat);
							} else {
								if (helpString.equals(pin)) {
									FileUtils.safeCalledAction(this);
								} else {
									clearPinCodeBlock();
									SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
									builder.mMessageId = R.string.pin_code_hint_enter_wrong;
									builder.show();
								}
							}
						} else {
							FileUtils.safeCalledAction(this);
						}
					}
				} else {
					super.onClick(v);
				}
		}
	}

	/**
	 * Proceeds without a PIN and turns the feature off, so isNeedConfigurePin returns null
	 * afterwards; returns false without an activity so back handling falls through.
	 */
	public final boolean continueLogin(BaseActivity activity) {
		if (activity != null) {
			activity.loggedAndShowFirstPage();
			prefs.edit().putBoolean("turn_on_pin_code", false).apply();
			Toast.makeText(activity, R.string.pin_code_skip_toast, Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean needReset() {
		return !isConfigurePin();
	}

	@Override
	public boolean onPositiveButtonClicked(int requestCode) {
		// The DeletePin request is tracked in requestList and run, but the local reset happens at
		// once without waiting for its response.
		if (requestCode == 4321) {
			Request request = new DeletePin();
			requestList.add(request);
			mRequestManager.execute(request);
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				resetToLoginFragment(activity);
			}
			return true;
		}
		return super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public boolean onCancelButtonClicked(int requestCode) {
		//cancel a LoginByPin request that returned with an error
		for (Request request : requestList) {
			if (request.returnWithError && (request instanceof LoginByPin)) {
				requestList.remove(request);
				clearPinCodeBlock();
				showFingerprintDialogIfNeeded(isHidden());
				return true;
			}
		}
		return super.onCancelButtonClicked(requestCode);
	}

	@Override
	public boolean showCustomErrorDialog(CustomRequestException error, Request request, int requestCode) {
		// Error -98 shows the server message if there is one and resets to login; returning true
		// keeps the parent from showing its own dialog, while other errors clear the entry first.
		if (error.errorCode == -98) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				String errorMsg = error.getMessage();
				if (!TextUtils.isEmpty(errorMsg)) {
					SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
					builder.mMessage = errorMsg;
					builder.show();
				}
				resetToLoginFragment((BaseActivity) activity);
			}
			return true;
		}
		clearPinCodeBlock();
		return super.showCustomErrorDialog(error, request, requestCode);
	}

	@Override
	public boolean customBackBehaviour() {
		// Back is consumed only during first-time setup outside settings, where it behaves like
		// cancel and continues login.
		return isConfigurePin && !openedFromSettings && continueLogin((BaseActivity) getActivity());
	}

	/**
	 * Reads the argument each time, unlike the isConfigurePin field, which is set once in
	 * onCreate.
	 */
	public final boolean isConfigurePin() {
		Bundle arguments = getArguments();
		return arguments != null && arguments.getBoolean("is_configure_pin_key", false);
	}

	public static class LoginRequestListener extends OverContentRequestListener<PinCodeFragment> {

		public LoginRequestListener(PinCodeFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle content) {
			// Clearing the digits before handing LoginInfo to the activity leaves an empty block
			// if this screen is shown again.
			fragment.clearPinCodeBlock();
			LoginInfo info = content.getParcelable("saved_bundle_data");
			fragment.pin = content.getString("json/loginByPin");
			BaseActivity activity = (BaseActivity) fragment.getActivity();
			if (activity != null) {
				activity.onLogin(info, null);
			}
		}

	}

	public static class VerifyPinListener extends OverContentRequestListener<PinCodeFragment> {
		public VerifyPinListener(PinCodeFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle content) {
			// With no activity nothing is stored; an empty returned pin ends the flow with no
			// prompt, and if the prompt cannot be shown outside settings the user goes straight to
			// the first page.
			BaseActivity activity = (BaseActivity) fragment.getActivity();
			if (activity != null) {
				fragment.setPinCode(content);
				BiometricPrompt.CryptoObject crypto = fragment.biometricModule
						.getCryptoObject(Cipher.ENCRYPT_MODE);
				fragment.isConfigureBiometric = true;
				if (!TextUtils.isEmpty(fragment.pin)) {
					// show fingerprint dialog directly
					boolean isFingerprintAuthenticationRequested = fragment.biometricUiHelper
							.showFingerprintAuthenticateDialog(crypto, R.string.fingerprint_enable, fragment,
							                                   fragment.isVerify());
					if (!isFingerprintAuthenticationRequested && !fragment.openedFromSettings) {
						activity.loggedAndShowFirstPage();
					}
				}
			}
		}
	}

	public static class SetPinListener extends OverContentRequestListener<PinCodeFragment> {
		public SetPinListener(PinCodeFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle content) {
			BaseActivity activity = (BaseActivity) fragment.getActivity();
			if (activity == null) {
				return;
			}
			// Recording both flags makes isNeedConfigurePin return null from now on.
			fragment.prefs.edit().putBoolean("turn_on_pin_code", true)
					.putBoolean("has_user_pin_code?", true)
					.apply();
			Toast.makeText(activity, R.string.pin_code_success, Toast.LENGTH_LONG)
			     .show();
			fragment.setPinCode(content);
			BiometricPrompt.CryptoObject crypto = fragment.biometricModule.getCryptoObject(Cipher.ENCRYPT_MODE);
			fragment.isConfigureBiometric = true;
			if (!TextUtils.isEmpty(fragment.pin)) {
				boolean isFingerprintAuthenticationRequested = fragment.biometricUiHelper
						.showFingerprintAuthenticateDialog(crypto, R.string.fingerprint_enable, fragment, fragment.isVerify());
				if (!isFingerprintAuthenticationRequested && !fragment.openedFromSettings) {
					activity.loggedAndShowFirstPage();
				}
			}
		}
	}

	private void setPinCode(@Nullable Bundle bundle) {
		// A null bundle clears the pin, which then stops the listeners from offering biometric
		// enrollment.
		pin = bundle == null ? null : bundle.getString("pin");
	}
}
