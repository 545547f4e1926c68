/*
 * Builds a RangePicker from the fragment's argument bundle and reports the confirmed period
 * through OnDateSetListener. onCreateView sets the picker's locale formats, clamps the start and
 * end dates, and chooses single or range mode and a month or day grid. On confirm the callback
 * receives a display name for the period, or null for an empty selection, plus start and end times
 * in milliseconds, and then the dialog dismisses itself. Arguments must be set before the view is
 * created, since the bundle is read without a null check.
 */
package ru.taltavia.faktura.rangepicker;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.rangepicker.datepicker.DayPickerView;
import ru.taltavia.faktura.rangepicker.datepicker.MonthPickerView;
import ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker;
import ru.taltavia.faktura.rangepicker.datepicker.SelectedDate;
import ru.taltavia.faktura.rangepicker.helpers.RangeListenerAdapter;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

public class RangePickerDialog extends DialogFragment {

    /**
     * When this is null, the positive button does nothing and the dialog stays open.
     */
    public OnDateSetListener callback;

    /**
     * Assigned to the RangePicker in onCreateView, so the picker's button reaches this dialog's
     * callback and dismiss.
     */
    public final RangeListenerAdapter listener = new PositiveListener();

    /**
     * Confirms the picked period; the picker's close button reaches the dialog through it.
     */
    public class PositiveListener extends RangeListenerAdapter {

        public RangePickerDialog dialog() {
            return RangePickerDialog.this;
        }

        @Override
        public void onPositiveActionClicked(SelectedDate selectedDate) {
            if (callback != null) {
                final Calendar startDate = selectedDate.getStartDate();
                final Calendar endDate = selectedDate.getEndDate();
                final Bundle arguments = RangePickerDialog.this.getArguments();
                // With the second half hidden, the name shows only the start date, but both millis
                // values are still passed.
                final boolean hideSecondHalf = arguments.getBoolean("KEY_HIDE_SECOND_HALF");
                // An empty selection gets a null name but still passes the start and end millis.
                if (selectedDate.isEmpty) {
                    callback.onDateSet(null, startDate.getTimeInMillis(), endDate.getTimeInMillis());
                    dismiss();
                } else {
                    callback.onDateSet(
                            getNameForPeriod(
                                    RangePickerDialog.this.getContext(),
                                    arguments.getBoolean("KEY_HIDE_DAY"),
                                    startDate,
                                    hideSecondHalf ? null : endDate),
                            startDate.getTimeInMillis(),
                            endDate.getTimeInMillis());
                    dismiss();
                }
            }
        }
    }

    /**
     * Formats month and year when isFieldMonth is true, otherwise day, month and year through
     * PickerUtils. A null end returns only the start text; otherwise the result is the start text,
     * a spaced horizontal bar, and the end text.
     */
    public static String getNameForPeriod(
            Context context,
            boolean isFieldMonth,
            Calendar startDate,
            Calendar endDate
    ) {
        final String text1;
        if (isFieldMonth) {
            //noinspection ConstantConditions
            text1 = DateUtils.formatDateTime(
                    context,
                    startDate.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR
            );
        } else {
            text1 = PickerUtils.formatDayMonthAndYear(context, startDate);
        }
        String text2 = null;
        if (endDate == null) {
            return text1;
        }
        if (isFieldMonth) {
            //noinspection ConstantConditions
            text2 = DateUtils.formatDateTime(
                    context,
                    endDate.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR
            );
        } else {
            text2 = PickerUtils.formatDayMonthAndYear(context, endDate);
        }
        //noinspection ConstantConditions
        return text1 + " ― " + text2;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final RangePicker rangePicker = new RangePicker(getContext());

        final Bundle arguments = getArguments();
        final boolean hideDay = arguments.getBoolean("KEY_HIDE_DAY");
        final boolean hideSecondHalf = arguments.getBoolean("KEY_HIDE_SECOND_HALF");
        arguments.getBoolean("KEY_CLEAR_BUTTON");
        // Bundle.getLong returns 0 for a missing key, so only an explicit -1 counts as unset in
        // the checks below.
        final long startMs = arguments.getLong("KEY_START_MS");
        long endMs = arguments.getLong("KEY_END_MS");
        final long minDateMs = arguments.getLong("KEY_MIN_DATE");
        final long maxDateMs = arguments.getLong("KEY_MAX_DATE");

        rangePicker.listener = listener;
        // CHANGING transitions animate layout changes inside the picker, such as header views
        // being hidden.
        final LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        rangePicker.setLayoutTransition(transition);

        final RangeDatePicker datePicker = rangePicker.datePicker;
        final Locale locale = PickerUtils.getLocale(datePicker.getContext());
        // Formats are rebuilt only when the locale differs from the picker's current one. With
        // days hidden, the pattern is just the standalone month name.
        if (!locale.equals(datePicker.currentLocale)) {
            datePicker.currentLocale = locale;
            datePicker.monthDayFormat = new SimpleDateFormat(hideDay ? "LLLL" : "d MMMM", datePicker.currentLocale);
            datePicker.yearFormat = new SimpleDateFormat("y", datePicker.currentLocale);
        }

        // Clamp the start date into the allowed range
        long startTime = datePicker.minDate.getTimeInMillis();
        final long maxTime = datePicker.maxDate.getTimeInMillis();
        // Clamping uses the picker's current bounds, not the bounds from the arguments, which are
        // applied later. For example, with min 1000 and max 5000, start 500 gives 1000, start 7000
        // gives 5000, and start 3000 stays 3000.
        if (startMs >= startTime) {
            if (startMs > maxTime) {
                startTime = maxTime;
            } else {
                startTime = startMs;
            }
        }

        if (hideSecondHalf) {
            final View slash = datePicker.container.findViewById(R.id.slash);
            if (slash != null) {
                slash.setVisibility(View.GONE);
            }
            // In single mode the end equals the clamped start.
            endMs = startTime;
        } else {
            final long endMinTime = datePicker.minDate.getTimeInMillis();
            final long endMaxTime = datePicker.maxDate.getTimeInMillis();
            // The end uses the same bounds, so with min 1000 and max 5000 an end of 200 becomes
            // 1000.
            if (endMs < endMinTime) {
                endMs = endMinTime;
            } else if (endMs > endMaxTime) {
                endMs = endMaxTime;
            }
        }

        // -1 survives clamping only when it lies inside the bounds; either value being -1 marks
        // the selection empty.
        if (startTime != -1L && endMs != -1L) {
            datePicker.currentDate = new SelectedDate(datePicker.currentLocale, startTime, endMs);
        } else {
            datePicker.currentDate = new SelectedDate(datePicker.currentLocale, startTime, endMs);
            datePicker.currentDate.setEmpty(true);
        }
        datePicker.currentDate.type = hideSecondHalf ? SelectedDate.Type.SINGLE : SelectedDate.Type.RANGE;

        if (hideSecondHalf) {
            // Single mode activates the start header and hides the end header. Range mode turns
            // item 0 into 1, so the start header is active, while item 2 keeps the end header
            // active.
            datePicker.currentlyActivatedRangeItem = 0;
            datePicker.tvHeaderDateStart.setActivated(true);
            datePicker.tvHeaderDateEnd.setVisibility(View.GONE);
        } else {
            if (datePicker.currentlyActivatedRangeItem == 0) {
                datePicker.currentlyActivatedRangeItem = 1;
            }
            datePicker.tvHeaderDateStart.setActivated(datePicker.currentlyActivatedRangeItem == 1);
            datePicker.tvHeaderDateEnd.setActivated(datePicker.currentlyActivatedRangeItem == 2);
        }

        if (hideDay) {
            // Month mode adds a MonthPickerView with wrap-content width and no day grid.
            datePicker.monthPickerView = new MonthPickerView(datePicker.getContext());
            datePicker.monthPickerView.setOnMonthSelectedListener(datePicker);
            datePicker.pickerContainer.addView(datePicker.monthPickerView);
            datePicker.monthPickerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            datePicker.dayPickerView = new DayPickerView(datePicker.getContext());
            // The day grid takes its first day of week from tempDate, and onRangeChanged runs
            // after each bound is copied from the picker.
            datePicker.setFirstDayOfWeek(datePicker.tempDate.getFirstDayOfWeek());
            final DayPickerView dayPickerView = datePicker.dayPickerView;
            dayPickerView.minDate.setTimeInMillis(datePicker.minDate.getTimeInMillis());
            dayPickerView.onRangeChanged();
            dayPickerView.maxDate.setTimeInMillis(datePicker.maxDate.getTimeInMillis());
            dayPickerView.onRangeChanged();
            dayPickerView.proxyDaySelectionEventListener = datePicker;
            datePicker.pickerContainer.addView(dayPickerView);
        }

        // dayPickerView stays null in month mode, so range picking is set only on a day grid, and
        // it is turned off in single mode.
        final DayPickerView shownDayPickerView = datePicker.dayPickerView;
        if (shownDayPickerView != null) {
            shownDayPickerView.viewPager.setCanPickRange(!hideSecondHalf);
        }
        datePicker.tvHeaderTitle.setText(hideDay ? R.string.sp_cd_title : R.string.sp_cd_title_date);
        // The RangePicker is registered as the change listener before onDateChanged refreshes the
        // picker from currentDate.
        datePicker.dateChangedListener = rangePicker;
        datePicker.onDateChanged(false, true);

        // Bounds from the arguments replace the picker's bounds only when they are not -1, and a
        // missing key reads as 0 and is applied.
        if (minDateMs != -1L) {
            rangePicker.datePicker.setMinDate(minDateMs);
        }
        if (maxDateMs != -1L) {
            rangePicker.datePicker.setMaxDate(maxDateMs);
        }
        rangePicker.datePicker.setValidationCallback(rangePicker);
        rangePicker.datePicker.setVisibility(View.VISIBLE);
        rangePicker.llMainContentHolder.setVisibility(View.VISIBLE);
        if (!rangePicker.datePickerSyncStateCalled) {
            rangePicker.datePickerSyncStateCalled = true;
        }
        return rangePicker;
    }

    public interface OnDateSetListener {
        /**
         * dateName is null for an empty selection, and both times are the millisecond values of
         * the selected start and end calendars.
         */
        void onDateSet(final String dateName, final long startDate, final long endDate);
    }

}
