/*
 * Toolbar menu handler in which only the clear action does anything: it resets the period, the
 * chips, the confirmed switch and the sum, then applies the now-empty filter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class StatementFilterMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
	private final StatementFilterFragment fragment;

	public StatementFilterMenuItemClickListener(final StatementFilterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem menuItem) {
		final int id = menuItem.getItemId();
		// Returning doClear marks the click as handled only for the clear action and leaves other
		// items unhandled.
		boolean doClear = id == R.id.action_clear;
		if (doClear) {
			fragment.periodControl.onDateSet(null, 0, 0);
			fragment.periodGroup.check(R.id.all);
			fragment.confirmedSwitch.setChecked(false);
			fragment.clearSum();
			// The filter is applied last, so it reflects every reset made above.
			fragment.viewModel.applyFilter();
		}
		return doClear;
	}
}
