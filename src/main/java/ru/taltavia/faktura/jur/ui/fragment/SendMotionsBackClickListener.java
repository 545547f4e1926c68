/*
 * Click handler that leaves the motions-sending screen by sending a back press to its hosting
 * activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SendMotionsBackClickListener implements View.OnClickListener {
	private final SendMotionsFragment fragment;

	public SendMotionsBackClickListener(final SendMotionsFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// getActivity() returns null once the fragment is detached, and the click then does
		// nothing.
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
