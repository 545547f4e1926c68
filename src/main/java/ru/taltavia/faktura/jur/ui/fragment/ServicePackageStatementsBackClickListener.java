/*
 * Click handler that leaves the service package statements list by sending a back press to the
 * hosting activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ServicePackageStatementsBackClickListener implements View.OnClickListener {
	private final ServicePackageStatementsFragment fragment;

	public ServicePackageStatementsBackClickListener(final ServicePackageStatementsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// getActivity() is null after the fragment detaches, and the click is then ignored.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
