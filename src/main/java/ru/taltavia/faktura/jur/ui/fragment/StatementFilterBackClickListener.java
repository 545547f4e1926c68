/*
 * Back button handler for the statement filter that hides the keyboard and goes back without
 * applying the filter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.utils.UiUtils;

public final class StatementFilterBackClickListener implements View.OnClickListener {
	private final StatementFilterFragment fragment;

	public StatementFilterBackClickListener(final StatementFilterFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// Both steps need the activity, so nothing happens if the fragment is detached.
		if (fragment.getActivity() != null) {
			UiUtils.hideKeyboard(fragment.getActivity());
			fragment.getActivity().onBackPressed();
		}
	}
}
