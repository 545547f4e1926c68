/*
 * Maps the statement filter's period chips onto the fragment's period control. Each preset chip
 * sets a date range ending yesterday or today, and the all chip clears the range.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;
import android.widget.Checkable;

import androidx.annotation.IdRes;

import com.google.android.material.chip.ChipGroup;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;

public final class StatementFilterChipCheckedListener implements ChipGroup.OnCheckedChangeListener {
	private final StatementFilterFragment fragment;

	public StatementFilterChipCheckedListener(final StatementFilterFragment fragment) {this.fragment = fragment;}

	@Override
	public void onCheckedChanged(final ChipGroup group, @IdRes final int checkedId) {
		// Skips a cleared selection (NO_ID) and any event where the chip is not checked, so only a
		// newly checked chip changes the dates; the found view must implement Checkable.
		if (checkedId != View.NO_ID && ((Checkable) group.findViewById(checkedId)).isChecked()) {
			// An id outside these four cases leaves the dates unchanged.
			switch (checkedId) {
				case R.id.all:
					// Empty text and zero dates go through the control's date-set path, the same
					// call the clear menu action makes to reset the period.
					fragment.periodControl.onDateSet(null, 0, 0);
					break;
				case R.id.yesterday:
					fragment.periodControl.setDates(TimeUtils.getYesterday(), TimeUtils.getYesterday());
					break;
				case R.id.week:
					// Six days ago through today spans seven calendar days, counting today.
					fragment.periodControl.setDates(TimeUtils.getDaysAgo(6), TimeUtils.getToday());
					break;
				case R.id.month:
					// One month back through today.
					fragment.periodControl.setDates(TimeUtils.getMonthsAgo(1), TimeUtils.getToday());
					break;
			}
		}
	}
}
