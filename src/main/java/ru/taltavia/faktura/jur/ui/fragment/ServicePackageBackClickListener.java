/*
 * Click handler that leaves the service package screen by sending a back press to its hosting
 * activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ServicePackageBackClickListener implements View.OnClickListener {
	private final ServicePackageFragment fragment;

	public ServicePackageBackClickListener(final ServicePackageFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// getActivity() is null while the fragment is detached, so the back press is skipped then.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
