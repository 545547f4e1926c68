/*
 * Confirm handler for the test screen's logout dialog. It clears the session instance id, the
 * stored pin flag and the saved biometric pin, then asks MainActivity to log out.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class TestLogoutDialogClickListener implements DialogInterface.OnClickListener {
	private final TestFragment fragment;

	public TestLogoutDialogClickListener(final TestFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The local credentials are cleared even if the fragment has been detached; only the
		// logout call needs the activity.
		Session.clearInstanceId();
		FakturaApp.getPrefs().edit().putBoolean("has_user_pin_code?", false).apply();
		BiometricModule.clearSavedPin();
		// The cast requires the hosting activity to be a MainActivity.
		if (fragment.getActivity() != null) {
			((MainActivity) fragment.getActivity()).onLogout(true, true, null);
		}
	}
}
