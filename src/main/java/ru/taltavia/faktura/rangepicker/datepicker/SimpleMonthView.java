/*
 * Draws one month and turns taps on it into day picks for the owning DayPickerView. Drawing and
 * hit-testing share one layout: a title band, a week-name band, then up to six rows of seven
 * cells, with day 1 shifted by offset(). Each day, the selection read from picker.adapter and the
 * picker's minDate and maxDate are all reduced to key() integers, so highlighting and bounds
 * checks become plain range checks.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * One month: its title, the week day names and a grid of days. The picked dates are circled and
 * the days between them marked; a tapped day within the bounds goes to the day picker.
 */
public class SimpleMonthView extends View {
    public final DayPickerView picker;
    public final int year;
    public final int month;
    public int firstDayOfWeek;

    private final Locale locale;
    private final float density;
    private final int accentColor;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar day = Calendar.getInstance();

    public SimpleMonthView(Context context, DayPickerView picker, int year, int month) {
        super(context);
        this.picker = picker;
        this.year = year;
        this.month = month;
        locale = PickerUtils.getLocale(context);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        accentColor = a.getColor(0, Color.BLACK);
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        day.set(year, month, 1);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        invalidate();
    }

    private float titleHeight() {
        return 48 * density;
    }

    private float weekHeight() {
        return 32 * density;
    }

    private float rowHeight() {
        return 40 * density;
    }

    /**
     * Column of the first day of the month.
     */
    private int offset() {
        day.set(year, month, 1);
        // Example: the 1st on a Wednesday (4) with Monday (2) first gives (4 - 2 + 7) % 7 = 2, so
        // day 1 sits in the third column. The +7 keeps the result non-negative when the 1st falls
        // before firstDayOfWeek.
        return (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    /**
     * yyyyMMdd-like key of a day, for comparing days.
     */
    private static int key(int year, int month, int dayOfMonth) {
        // Month is Calendar's zero-based value, and month and day both stay below 100, so keys
        // order like dates: March 5, 2021 gives (2021*100 + 2)*100 + 5 = 20210205.
        return (year * 100 + month) * 100 + dayOfMonth;
    }

    private static int key(Calendar date) {
        return key(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always leaves room for six rows, the most any month needs (offset up to 6 plus 31 days
        // reaches index 36, row 5), so every month measures the same height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Math.round(titleHeight() + weekHeight() + 6 * rowHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(0xDE000000);
        day.set(year, month, 1);
        String title = new SimpleDateFormat("LLLL yyyy", locale).format(day.getTime());
        canvas.drawText(PickerUtils.upperCaseFirstLetter(title), getWidth() / 2f, titleHeight() / 2f + 6 * density, textPaint);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(0x8A000000);
        String[] weekDays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Maps column i to a 1-based Calendar weekday that wraps after Saturday: with Monday
            // (2) first, i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday. getShortWeekdays is indexed by
            // these same constants.
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            canvas.drawText(weekDays[dayOfWeek], cell * (i + 0.5f), titleHeight() + weekHeight() / 2f + 4 * density, textPaint);
        }

        SelectedDate selected = picker.adapter.selectedDate;
        // With no selection both keys are -1, which matches no day, so nothing is circled and
        // range stays false.
        int startKey = selected == null ? -1 : key(selected.getStartDate());
        int endKey = selected == null ? -1 : key(selected.getEndDate());
        int minKey = key(picker.minDate);
        int maxKey = key(picker.maxDate);
        boolean range = picker.viewPager.canPickRange && startKey != endKey;
        float radius = Math.min(cell, rowHeight()) / 2f - 2 * density;
        int offset = offset();
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        textPaint.setTextSize(14 * density);
        for (int d = 1; d <= days; d++) {
            int index = offset + d - 1;
            float cx = cell * (index % 7 + 0.5f);
            float cy = titleHeight() + weekHeight() + rowHeight() * (index / 7 + 0.5f);
            int k = key(year, month, d);
            if (range && k >= startKey && k <= endKey) {
                fillPaint.setColor(ColorUtils.setAlphaComponent(accentColor, 0x40));
                // The band spans whole cells so neighbouring days join up. It starts at the centre
                // of the start day and stops at the centre of the end day, so it meets their
                // circles.
                canvas.drawRect(k == startKey ? cx : cx - cell / 2f, cy - radius,
                        k == endKey ? cx : cx + cell / 2f, cy + radius, fillPaint);
            }
            boolean end = k == startKey || k == endKey;
            if (end) {
                fillPaint.setColor(accentColor);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            // Endpoint numbers are white on the accent circle. Days outside minDate..maxDate are
            // dimmed, and onTouchEvent ignores them.
            textPaint.setColor(end ? 0xFFFFFFFF : k < minKey || k > maxKey ? 0x42000000 : 0xDE000000);
            canvas.drawText(String.valueOf(d), cx, cy + 5 * density, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!picker.isEnabled()) {
            return false;
        }
        // Returns true for every event while enabled, so the view keeps getting the gesture up to
        // ACTION_UP, where the cell is resolved.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) ((event.getY() - titleHeight() - weekHeight()) / rowHeight());
            // Reverses the drawing layout: row 0, column 3 with offset 2 gives 0*7 + 3 - 2 + 1 =
            // 2, the 2nd. Taps above the grid, past the last column or on empty cells fail the
            // checks below.
            int d = row * 7 + col - offset() + 1;
            if (event.getY() >= titleHeight() + weekHeight() && col < 7 && d >= 1
                    && d <= day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                int k = key(year, month, d);
                if (k >= key(picker.minDate) && k <= key(picker.maxDate)) {
                    performClick();
                    picker.onDaySelected(year, month, d);
                }
            }
        }
        return true;
    }
}
