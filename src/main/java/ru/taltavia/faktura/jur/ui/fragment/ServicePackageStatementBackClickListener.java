/*
 * Click handler that leaves the service package statement screen by sending a back press to the
 * hosting activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ServicePackageStatementBackClickListener implements View.OnClickListener {
	private final ServicePackageStatementFragment fragment;

	public ServicePackageStatementBackClickListener(final ServicePackageStatementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// A detached fragment has no activity, so nothing happens in that case.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
