/*
 * Switch handler that sets the filter's only-confirmed flag and republishes whether the filter is
 * now empty.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.widget.CompoundButton;

public final class StatementFilterConfirmedCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final StatementFilterFragment fragment;

	public StatementFilterConfirmedCheckedListener(final StatementFilterFragment fragment) {this.fragment = fragment;}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		final StatementFilterFragment.FilterViewModel viewModel = fragment.viewModel;
		viewModel.filter.isOnlyConfirmed = isChecked;
		// emptyData is recomputed after each toggle, so its observers see whether the filter is
		// empty right after the flag changes.
		viewModel.emptyData.setValue(viewModel.filter.isEmpty());
	}
}
