/*
 * Implements ViewStateInterface by adding and removing a ProgressDialogFragment tagged "up_o" on
 * the given activity. The dialog is added only while the app is in the foreground. The remaining
 * interface callbacks do nothing or return null.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.taltavia.faktura.jur.ui.dialog.ProgressDialogFragment;
import ru.taltavia.faktura.jur.utils.ActivityLifecycleHandler;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.utils.CoreApp;

public class LoginViewState implements ViewStateInterface {
	public FragmentActivity activity;

	public LoginViewState(FragmentActivity activity) {
		this.activity = activity;
	}

	// [START] Implementation of the ViewStateInterface

	@Override
	public void setProgressAdd() {
		if (activity == null) {
			return;
		}
		if (!addDialog()) {
			// If the app is not in the foreground, the add is tried once more after 3 ms. If that
			// also fails, no dialog is shown.
			new Handler().postDelayed(this::addDialog, 3);
		}
	}

	public final boolean addDialog() {
		if (activity == null) {
			return false;
		}
		// The cast requires the application instance to be a FakturaApp.
		ActivityLifecycleHandler callbacks = ((FakturaApp) CoreApp.instance).callbacks;
		// the app is in the foreground when more activities were resumed than paused
		if (callbacks.resumed > callbacks.paused) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment dialog = new ProgressDialogFragment();
			String tag = "up_o";
			ft.add(dialog, tag);
			// commitNow adds the fragment at once, so findFragmentByTag can see it straight away.
			// Allowing state loss avoids an exception if state was already saved.
			ft.commitNowAllowingStateLoss();
			return true;
		}
		return false;
	}

	@Override
	public void setProgressRemove() {
		if (activity == null) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		String tag = "up_o";
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			if (fragment.getActivity() != null) {
				// The fragment is removed through the manager of the activity it is attached to. A
				// fragment with no activity is left in place.
				fm = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commitNowAllowingStateLoss();
			}
		}
	}

	@Override
	public void saveState(Bundle bundle) {

	}

	@Override
	public View getRepeatBtn() {
		// Returns null: this state has no repeat button.
		return null;
	}

	@Override
	public void progressHide() {
		setProgressRemove();
	}
	// [END] Implementation of the ViewStateInterface
}
