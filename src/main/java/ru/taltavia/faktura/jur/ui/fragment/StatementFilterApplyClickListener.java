/*
 * Apply button handler for the statement filter: it applies the view model's filter, then hides
 * the keyboard and goes back.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.utils.UiUtils;

public final class StatementFilterApplyClickListener implements View.OnClickListener {
	private final StatementFilterFragment fragment;

	public StatementFilterApplyClickListener(final StatementFilterFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		// The filter is applied even if the fragment is detached; only the keyboard and the back
		// navigation need the activity.
		fragment.viewModel.applyFilter();
		if (fragment.getActivity() != null) {
			// The keyboard is hidden before the back press while this screen's activity is still
			// at hand.
			UiUtils.hideKeyboard(fragment.getActivity());
			fragment.getActivity().onBackPressed();
		}

	}
}
