/*
 * Combines a header with start and end date labels, a year list and optional month and day pickers
 * into a range date picker kept in step with the shared currentDate. Tapping a header activates
 * that end and scrolls the pickers to its date. A month tap writes into currentDate and calls
 * onDateChanged, which pushes currentDate back into the pickers and rewrites the header texts. The
 * bounds, the active header, the day pager page and the year list scroll position are kept across
 * instance-state saves through SavedState. currentDate, monthDayFormat and yearFormat are not set
 * by the constructor and must be assigned before onDateChanged runs.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.rangepicker.RangePicker;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;
import ru.taltavia.faktura.rangepicker.helpers.RangeListenerAdapter;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * MonthPickerView casts its listener back to this class to reach currentDate and the header views.
 */
public class RangeDatePicker extends FrameLayout implements YearPickerView.OnYearSelectedListener, MonthPickerView.OnMonthSelectedListener, DayPickerView.ProxyDaySelectionEventListener
{
    public ViewGroup container;
    public TextView tvHeaderTitle;
    public TextView tvHeaderDateStart;
    public TextView tvHeaderDateEnd;
    public YearPickerView yearPickerView;
    /**
     * monthPickerView and dayPickerView may be null; each use in this class checks them first.
     */
    public MonthPickerView monthPickerView;
    public DayPickerView dayPickerView;
    public LinearLayout pickerContainer;
    public Locale currentLocale;
    public SelectedDate currentDate;
    /**
     * Scratch calendar that setMinDate and setMaxDate reuse to compare a new bound by day.
     */
    public Calendar tempDate;
    public Calendar minDate;
    public Calendar maxDate;
    public OnDateChangedListener dateChangedListener;
    public SimpleDateFormat monthDayFormat;
    public SimpleDateFormat yearFormat;
    /**
     * Starts at 0; a tap on the start header sets 1 and a tap on the end header sets 2. It is
     * saved and restored with instance state.
     */
    public int currentlyActivatedRangeItem = 0;

    public RangeDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.spDatePickerStyle);

        // currentLocale is still null here, which Android reads as the default locale (the JVM
        // throws), so the default is asked for directly.
        tempDate = Calendar.getInstance();
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Defaults, overwritten below by the parsed or fallback values; only year, month and day
        // are set, so the time of day stays the current one.
        minDate.set(1900, Calendar.JANUARY, 1);
        maxDate.set(2100, Calendar.DECEMBER, 31);

        container = (ViewGroup) LayoutInflater.from(
                context).inflate(R.layout.date_picker_layout, this, false);
        addView(container);

        tvHeaderTitle = container.findViewById(R.id.title);

        ViewGroup rootHeader = (ViewGroup) container.findViewById(R.id.date_picker_header);

        tvHeaderDateStart = rootHeader.findViewById(R.id.tv_header_date_start);
        tvHeaderDateStart.setOnClickListener(onHeaderClickListener);

        tvHeaderDateEnd = rootHeader.findViewById(R.id.tv_header_date_end);
        tvHeaderDateEnd.setOnClickListener(onHeaderClickListener);

        ImageView tvClose = rootHeader.findViewById(R.id.iv_header_date_close);
        tvClose.setOnClickListener(onHeaderClickListener);

        View tvClear = rootHeader.findViewById(R.id.iv_header_date_clear);
        tvClear.setOnClickListener(onHeaderClickListener);

        // Values come from the layout attributes, then the spDatePickerStyle theme attribute, then
        // RangeDatePickerStyle; the array is recycled once the bounds are read.
        final TypedArray attributesArray = context.obtainStyledAttributes(
                attrs, R.styleable.RangeDatePicker, R.attr.spDatePickerStyle,
                R.style.RangeDatePickerStyle);
        if (attributesArray.hasValue(R.styleable.RangeDatePicker_spHeaderBackground)) {
            final Drawable headerBackground = attributesArray.getDrawable(R.styleable.RangeDatePicker_spHeaderBackground);
            // Padding is saved first because setBackground can replace it with the drawable's own
            // padding; it is put back right after.
            int left = rootHeader.getPaddingLeft();
            int top = rootHeader.getPaddingTop();
            int right = rootHeader.getPaddingRight();
            int bottom = rootHeader.getPaddingBottom();

            rootHeader.setBackground(headerBackground);
            rootHeader.setPadding(left, top, right, bottom);
        }

        final String minDate = attributesArray.getString(R.styleable.RangeDatePicker_spMinDate);
        final String maxDate = attributesArray.getString(R.styleable.RangeDatePicker_spMaxDate);
        // One calendar parses both bounds. When parseDate reports failure, the minimum falls back
        // to 1 January 1900 and the maximum to 31 December 2100, with the current time of day.
        final Calendar parseCalendar = Calendar.getInstance();
        if(!PickerUtils.parseDate(minDate, parseCalendar)) parseCalendar.set(1900, Calendar.JANUARY, 1);
        final long minTime = parseCalendar.getTimeInMillis();
        if(!PickerUtils.parseDate(maxDate, parseCalendar)) parseCalendar.set(2100, Calendar.DECEMBER, 31);
        final long maxTime = parseCalendar.getTimeInMillis();
        // Equal bounds are allowed; only a maximum earlier than the minimum throws.
        if (maxTime < minTime) {
            throw new IllegalArgumentException("maxDate must be >= minDate");
        }
        this.minDate.setTimeInMillis(minTime);
        this.maxDate.setTimeInMillis(maxTime);

        attributesArray.recycle();

        pickerContainer = (LinearLayout) container.findViewById(R.id.linear_container);
        final boolean isLandscape = PickerUtils.isLandscapeMode(context);
        // Pickers sit side by side in landscape and stacked otherwise.
        pickerContainer.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        yearPickerView = container.findViewById(R.id.date_picker_year_picker);
        // Only the year list gets the final bounds here.
        yearPickerView.setRange(this.minDate, this.maxDate);
        yearPickerView.setOnYearSelectedListener(this);
    }

    /**
     * Returns a copy of the selected date.
     * @return selected date
     */
    public SelectedDate getSelectedDate()
    {
        return new SelectedDate(currentDate);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only this view's own text is added; returning true marks the event as populated without
        // asking the child views.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return RangeDatePicker.class.getName();
    }

    public final void checkHeadersActivated() {
        // Rebuilt from plain strings, so spans from earlier calls are dropped and the 1.1× size
        // never stacks.
        SpannableString startDate = new SpannableString(tvHeaderDateStart.getText().toString());
        SpannableString endDate = new SpannableString(tvHeaderDateEnd.getText().toString());
        // The end header is enlarged whenever the start header is not activated, including when
        // neither is.
        if(tvHeaderDateStart.isActivated()) {
            startDate.setSpan(new RelativeSizeSpan(1.1f), 0, startDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            endDate.setSpan(new RelativeSizeSpan(1.1f), 0, endDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvHeaderDateStart.setText(startDate);
        tvHeaderDateEnd.setText(endDate);
    }

    public final View.OnClickListener onHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Both date branches call showDate before changing activation, so select is true only
            // when the tapped header was not already active. A first tap selects month and year; a
            // repeat tap only scrolls the year list.
            if(v.getId() == R.id.tv_header_date_start) {
                currentlyActivatedRangeItem = 1;
                PickerUtils.getPulseAnimator(tvHeaderDateStart, 0.9f, 1.05f).start();
                showDate(RangeDatePicker.this.currentDate != null ? RangeDatePicker.this.currentDate.getStartDate() : null, !tvHeaderDateStart.isActivated());
                tvHeaderDateStart.setActivated(true);
                tvHeaderDateEnd.setActivated(false);
            } else if(v.getId() == R.id.tv_header_date_end) {
                currentlyActivatedRangeItem = 2;
                PickerUtils.getPulseAnimator(tvHeaderDateEnd, 0.9f, 1.05f).start();
                showDate(RangeDatePicker.this.currentDate != null ? RangeDatePicker.this.currentDate.getEndDate() : null, !tvHeaderDateEnd.isActivated());
                tvHeaderDateStart.setActivated(false);
                tvHeaderDateEnd.setActivated(true);
            } else if(v.getId() == R.id.iv_header_date_close) {
                // Closes the hosting dialog
                if(dateChangedListener != null) {
                    // Requires dateChangedListener to be a RangePicker whose listener is a
                    // RangePickerDialog.PositiveListener, or the casts throw.
                    RangeListenerAdapter listener = ((RangePicker) dateChangedListener).listener;
                    if(listener != null) {
                        ((RangePickerDialog.PositiveListener) listener).dialog().dismiss();
                    }
                }
            } else if(v.getId() == R.id.iv_header_date_clear) {
                // Needs a non-null currentDate; onDateChanged then resets the headers to their
                // titles in range mode.
                currentDate.setEmpty(true);
                onDateChanged(false, true);
            }
            // Runs after every branch, so the enlarged text follows the new activation.
            checkHeadersActivated();
        }
    };

    /**
     * Scrolls the pickers to the given date; when {@code select} is set the month and year
     * are selected as well, otherwise the year list only scrolls to the year.
     */
    private void showDate(Calendar date, boolean select) {
        // A null date leaves every picker as it is.
        if (date != null) {
            if (dayPickerView != null) {
                int position = dayPickerView.getPositionFromDay(date.getTimeInMillis());
                // Jumps without animation, and only when the page differs.
                if (position != dayPickerView.viewPager.getCurrentItem()) {
                    dayPickerView.viewPager.setCurrentItem(position, false);
                }
            }
            if (monthPickerView != null && select) {
                monthPickerView.setMonth(date.get(Calendar.MONTH));
            }
            if (select) {
                yearPickerView.setYear(date.get(Calendar.YEAR));
            } else {
                yearPickerView.goToYear(date.get(Calendar.YEAR));
            }
        }
    }

    /**
     * Updates the day, month and year pickers and the header texts from the current date.
     *
     * @param forceUpdate whether to give haptic feedback
     * @param animateDayPicker whether the day picker animates the change
     */
    public final void onDateChanged(boolean forceUpdate, boolean animateDayPicker)
    {
        if(dayPickerView != null) {
            dayPickerView.setDate(currentDate, false, !currentDate.isEmpty, animateDayPicker, tvHeaderDateEnd.isActivated());
        }

        final int year;
        final int month;
        final String newDayDescription;
        // The year and month pickers follow the active end: the start date when the start header
        // is activated, otherwise the end date.
        Calendar activeDate = tvHeaderDateStart.isActivated() ? currentDate.firstDate : currentDate.getEndDate();
        year = activeDate.get(Calendar.YEAR);
        month = activeDate.get(Calendar.MONTH);

        yearPickerView.setYear(year);
        if(monthPickerView != null) {
            // An empty date clears the month selection through setMonth(-1).
            if(currentDate.isEmpty) {
                monthPickerView.setMonth(-1);
            } else {
                monthPickerView.setMonth(month);
            }
        }
        if (currentDate != null)
        {
            // Range mode is recognised by the end header being visible.
            boolean showTitleForRange = tvHeaderDateEnd.getVisibility() == View.VISIBLE;
            if(showTitleForRange && currentDate.isEmpty) {
                tvHeaderDateStart.setText(R.string.sp_cd_title_from);
                // Activating the start header goes through onHeaderClickListener, which scrolls to
                // the start date and resizes the header texts without calling back into this
                // method.
                tvHeaderDateStart.performClick();
                tvHeaderDateEnd.setText(R.string.sp_cd_title_to);
            } else if (!showTitleForRange && monthPickerView != null && currentDate.isEmpty) {
                // In single mode with a month grid, an empty date blanks the header.
                tvHeaderDateStart.setText(null);
            } else {
                final String yearSubtitle = yearFormat.format(currentDate.getStartDate().getTime());
                // Each header shows month-day text, then a line break in range mode or a space in
                // single mode, then the year, with the first letter upper-cased.
                newDayDescription = PickerUtils.upperCaseFirstLetter(monthDayFormat.format(currentDate.getStartDate().getTime()) + (showTitleForRange ? "\n" : " ") + yearSubtitle);
                final String yearSubtitle2 = yearFormat.format(currentDate.getEndDate().getTime());
                final String newDayDescription2 = PickerUtils.upperCaseFirstLetter(monthDayFormat.format(currentDate.getEndDate().getTime()) + (showTitleForRange ? "\n" : " ") + yearSubtitle2);

                tvHeaderDateStart.setText(newDayDescription);
                tvHeaderDateEnd.setText(newDayDescription2);
                checkHeadersActivated();
            }
        }

        // forceUpdate only decides the haptic tick; the pickers and headers update either way.
        if (forceUpdate)
        {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The enabled state is held by the inflated container, which isEnabled reads, so an
        // unchanged value returns at once.
        if (isEnabled() == enabled) return;
        container.setEnabled(enabled);
        if(monthPickerView != null) monthPickerView.setEnabled(enabled);
        if(dayPickerView != null) dayPickerView.setEnabled(enabled);
        yearPickerView.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return container.isEnabled();
    }

    @Override
    @SuppressLint("NewApi")
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState; its super state is
        // restored first.
        final BaseSavedState baseState = (BaseSavedState) state;
        super.onRestoreInstanceState(baseState.getSuperState());
        final SavedState ss = (SavedState) baseState;
        // currentDate is rebuilt from the saved start and end milliseconds with currentLocale.
        currentDate = new SelectedDate(currentLocale, ss.selectedStart, ss.selectedEnd);
        minDate.setTimeInMillis(ss.minDate);
        maxDate.setTimeInMillis(ss.maxDate);
        currentlyActivatedRangeItem = ss.ssCurrentlyActivatedRangeItem;
        // The day pager page is restored before onDateChanged, which refreshes pickers and headers
        // without haptics or day animation.
        if(dayPickerView != null) dayPickerView.viewPager.setCurrentItem(ss.dayPickerListPosition, false);
        onDateChanged(false, false);
        // Applied after onDateChanged, which calls setYear, so the saved scroll position is the
        // last one set.
        yearPickerView.layoutManager.scrollToPositionWithOffset(ss.yearListPosition, ss.listPositionOffset);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        int pos = 0;
        // Stays 0 when there is no day picker.
        if(dayPickerView != null) pos = dayPickerView.viewPager.getCurrentItem();
        // The year list is saved as its first visible item plus pixel offset, not as the selected
        // year, so a restore returns the list to where it was scrolled.
        final int selectedYear = yearPickerView.layoutManager.findFirstVisibleItemPosition();
        final int firstPositionOffset = yearPickerView.getFirstPositionOffset();
        // currentDate must be set here, since SavedState reads its start and end times.
        return new SavedState(superState, currentDate, minDate.getTimeInMillis(), maxDate.getTimeInMillis(), selectedYear, pos, firstPositionOffset, currentlyActivatedRangeItem);
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // The spoken text is the start date in Date.toString form.
        final String activos = currentDate.getStartDate().getTime().toString();
        event.getText().add(activos);
    }

    public void setMinDate(long minDate) {
        tempDate.setTimeInMillis(minDate);
        // Bounds compare by year and day of year only; moving the minimum from 10:00 to 15:00 on
        // the same day does nothing.
        if (tempDate.get(Calendar.YEAR) != this.minDate.get(Calendar.YEAR) || tempDate.get(Calendar.DAY_OF_YEAR) != this.minDate.get(Calendar.DAY_OF_YEAR)) {
            // A start date before the new minimum is moved onto it and the views refresh before
            // the stored bound changes.
            if (currentDate.getStartDate().before(tempDate)) {
                currentDate.getStartDate().setTimeInMillis(minDate);
                onDateChanged(false, true);
            }
            this.minDate.setTimeInMillis(minDate);
            if(dayPickerView != null) {
                // The day picker keeps its own minDate, so that is updated too and the picker
                // recomputes its range.
                dayPickerView.minDate.setTimeInMillis(minDate);
                dayPickerView.onRangeChanged();
            }
            yearPickerView.setRange(this.minDate, this.maxDate);
        }
    }

    public void setMaxDate(long maxDate) {
        tempDate.setTimeInMillis(maxDate);
        if (tempDate.get(Calendar.YEAR) != this.maxDate.get(Calendar.YEAR) || tempDate.get(Calendar.DAY_OF_YEAR) != this.maxDate.get(Calendar.DAY_OF_YEAR)) {
            // Mirrors setMinDate: an end date after the new maximum is pulled back onto it.
            if (currentDate.getEndDate().after(tempDate)) {
                currentDate.getEndDate().setTimeInMillis(maxDate);
                onDateChanged(false, true);
            }
            this.maxDate.setTimeInMillis(maxDate);
            if(dayPickerView != null) {
                dayPickerView.maxDate.setTimeInMillis(maxDate);
                dayPickerView.onRangeChanged();
            }
            yearPickerView.setRange(this.minDate, this.maxDate);
        }
    }

    /**
     * @param firstDayOfWeek which week day should be rendered first in the calendar view
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Values outside Calendar.SUNDAY (1) to Calendar.SATURDAY (7), such as 0 or 8, fall back
        // to the start date calendar's first day of week.
        if (firstDayOfWeek < Calendar.SUNDAY || firstDayOfWeek > Calendar.SATURDAY) {
            firstDayOfWeek = currentDate.firstDate.getFirstDayOfWeek();
        }
        if(dayPickerView != null) {
            DayPickerPagerAdapter mAdapter = dayPickerView.adapter;
            // Besides the adapter setting, each calendar already held in items is updated, so
            // existing pages also use the new first day.
            mAdapter.firstDayOfWeek = firstDayOfWeek;
            int count = mAdapter.items.size();
            for(int i = 0; i < count; i++) {
                mAdapter.items.valueAt(i).calendar.setFirstDayOfWeek(firstDayOfWeek);
            }
        }
    }

    /**
     * The callback is ignored.
     * @param callback
     */
    public void setValidationCallback(DatePickerValidationCallback callback) {
    }

    /**
     * The callback used to indicate the user changed the date.
     */
    public interface OnDateChangedListener {
    }

    /**
     * Interface to communicate with host.
     */
    public interface DatePickerValidationCallback {
    }

    /**
     * A save state for the date picker widget.
     */
    public static class SavedState extends BaseSavedState {

        /**
         * Start and end of the selection as epoch milliseconds.
         */
        public final long selectedStart;
        public final long selectedEnd;
        public final long minDate;
        public final long maxDate;
        /**
         * First visible year list item, restored together with listPositionOffset in pixels.
         */
        public final int yearListPosition;
        public final int dayPickerListPosition;
        public final int listPositionOffset;
        public final int ssCurrentlyActivatedRangeItem;

        public SavedState(Parcelable superState, SelectedDate selectedDate, long minDate, long maxDate,
                          int yearPosition, int dayPickerListPosition, int offset, int ssCurrentlyActivatedRangeItem) {
            super(superState);

            this.selectedStart = selectedDate.getStartDate().getTimeInMillis();
            this.selectedEnd = selectedDate.getEndDate().getTimeInMillis();
            this.minDate = minDate;
            this.maxDate = maxDate;
            yearListPosition = yearPosition;
            this.dayPickerListPosition = dayPickerListPosition;
            listPositionOffset = offset;
            this.ssCurrentlyActivatedRangeItem = ssCurrentlyActivatedRangeItem;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in this order and read back in the same order by the Parcel constructor, so
            // both must change together.
            super.writeToParcel(dest, flags);

            dest.writeLong(selectedStart);
            dest.writeLong(selectedEnd);
            dest.writeLong(minDate);
            dest.writeLong(maxDate);
            dest.writeInt(yearListPosition);
            dest.writeInt(dayPickerListPosition);
            dest.writeInt(listPositionOffset);
            dest.writeInt(ssCurrentlyActivatedRangeItem);
        }

        private SavedState(Parcel in) {
            super(in);

            selectedStart = in.readLong();
            selectedEnd = in.readLong();
            minDate = in.readLong();
            maxDate = in.readLong();
            yearListPosition = in.readInt();
            dayPickerListPosition = in.readInt();
            listPositionOffset = in.readInt();
            ssCurrentlyActivatedRangeItem = in.readInt();
        }

        /**
         * Parcelable requires this creator so the framework can rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
