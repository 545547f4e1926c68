/*
 * Receives ranges from the range picker and keeps the period chips and the view model's period in
 * step. Empty text means no range: the all chip is checked and the period is cleared. Otherwise
 * the chip for a matching preset range is checked, or none is, and the period is sent as
 * server-format dates.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.text.TextUtils;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

public final class StatementFilterDateSetListener implements RangePickerDialog.OnDateSetListener {
	private final StatementFilterFragment fragment;

	public StatementFilterDateSetListener(final StatementFilterFragment fragment) {this.fragment = fragment;}

	@Override
	public void onDateSet(final String formattedText, final long startDate, final long endDate) {
		if (TextUtils.isEmpty(formattedText)) {
			fragment.periodGroup.check(R.id.all);
			fragment.viewModel.setPeriod(null, null);
		} else {
			// The comparison is by calendar day, so the time of day doesn't matter; yesterday is
			// chosen only if both the start and the end fall on yesterday.
			if (TimeUtils.isSameDay(startDate, TimeUtils.getYesterday().getTime()) && TimeUtils.isSameDay(endDate, TimeUtils.getYesterday()
				.getTime())) {
				fragment.periodGroup.check(R.id.yesterday);
			} else if (TimeUtils.isSameDay(endDate, TimeUtils.getToday().getTime())) {
				// With the end on today, a start six days back picks week and a start one month
				// back picks month, matching the ranges the chips set.
				if (TimeUtils.isSameDay(startDate, TimeUtils.getDaysAgo(6).getTime())) {
					fragment.periodGroup.check(R.id.week);
				} else if (TimeUtils.isSameDay(startDate, TimeUtils.getMonthsAgo(1).getTime())) {
					fragment.periodGroup.check(R.id.month);
				} else {
					fragment.periodGroup.clearCheck();
				}
			} else {
				fragment.periodGroup.clearCheck();
			}
			// The period sent is read back from periodControl's begin and end, not taken from
			// startDate and endDate.
			fragment.viewModel.setPeriod(TimeUtils.formatServerDate(fragment.periodControl.getPeriodBegin()),
				TimeUtils.formatServerDate(fragment.periodControl.getPeriodEnd()));
		}
	}
}
