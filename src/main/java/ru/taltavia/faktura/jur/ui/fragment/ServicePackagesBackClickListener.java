/*
 * Click handler that leaves the service packages screen by sending a back press to its hosting
 * activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ServicePackagesBackClickListener implements View.OnClickListener {
	private final ServicePackagesFragment fragment;

	public ServicePackagesBackClickListener(final ServicePackagesFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// No back press is sent while the fragment has no activity.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
