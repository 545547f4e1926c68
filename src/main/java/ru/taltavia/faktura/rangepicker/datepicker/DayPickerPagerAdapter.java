package ru.taltavia.faktura.rangepicker.datepicker;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.Calendar;

/**
 * One page per month from the day picker's minimum to its maximum date.
 */
public class DayPickerPagerAdapter extends PagerAdapter {
    public final DayPickerView picker;
    /**
     * The pages that exist now, by position.
     */
    public final SparseArray<ViewHolder> items = new SparseArray<>();
    public int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    /**
     * The selection drawn on the pages; null draws none.
     */
    public SelectedDate selectedDate;

    public DayPickerPagerAdapter(DayPickerView picker) {
        this.picker = picker;
    }

    /**
     * Months counted from January 1 of year 0, the index of the month of date.
     */
    public static int monthIndex(Calendar date) {
        return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
    }

    public void setSelectedDate(SelectedDate selectedDate) {
        this.selectedDate = selectedDate;
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).calendar.invalidate();
        }
    }

    @Override
    public int getCount() {
        return Math.max(0, monthIndex(picker.maxDate) - monthIndex(picker.minDate) + 1);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int month = monthIndex(picker.minDate) + position;
        SimpleMonthView view = new SimpleMonthView(container.getContext(), picker, month / 12, month % 12);
        view.setFirstDayOfWeek(firstDayOfWeek);
        container.addView(view);
        ViewHolder holder = new ViewHolder(view);
        items.put(position, holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(((ViewHolder) object).calendar);
        items.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((ViewHolder) object).calendar;
    }

    /**
     * Pages are rebuilt on every change, since the range may have moved them.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * A month page.
     */
    public static class ViewHolder {
        public final SimpleMonthView calendar;

        public ViewHolder(SimpleMonthView calendar) {
            this.calendar = calendar;
        }
    }
}
