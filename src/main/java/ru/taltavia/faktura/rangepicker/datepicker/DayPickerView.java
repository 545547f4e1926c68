package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

/**
 * Swipeable month pages between minDate and maxDate; a tapped day sets the date being edited in
 * the owning RangeDatePicker.
 */
public class DayPickerView extends FrameLayout {

    /**
     * Marks the picker that receives the tapped days; only a RangeDatePicker works here.
     */
    public interface ProxyDaySelectionEventListener {
    }

    /**
     * The bounds; after changing either, call onRangeChanged.
     */
    public final Calendar minDate = Calendar.getInstance();
    public final Calendar maxDate = Calendar.getInstance();
    public final DayPickerViewPager viewPager;
    public final DayPickerPagerAdapter adapter;
    public ProxyDaySelectionEventListener proxyDaySelectionEventListener;

    public DayPickerView(Context context) {
        super(context);
        minDate.set(1900, Calendar.JANUARY, 1);
        maxDate.set(2100, Calendar.DECEMBER, 31);
        viewPager = new DayPickerViewPager(context);
        adapter = new DayPickerPagerAdapter(this);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rebuilds the pages for new bounds, staying on the same month where it still exists.
     */
    public void onRangeChanged() {
        DayPickerPagerAdapter.ViewHolder current = adapter.items.get(viewPager.getCurrentItem());
        adapter.notifyDataSetChanged();
        if (current != null) {
            Calendar month = Calendar.getInstance();
            month.set(current.calendar.year, current.calendar.month, 1);
            viewPager.setCurrentItem(getPositionFromDay(month.getTimeInMillis()), false);
        }
    }

    /**
     * The page of the month holding the day, kept within the pages.
     */
    public int getPositionFromDay(long timeInMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeInMillis);
        int position = DayPickerPagerAdapter.monthIndex(day) - DayPickerPagerAdapter.monthIndex(minDate);
        return Math.max(0, Math.min(position, adapter.getCount() - 1));
    }

    /**
     * Shows the date: setSelected draws its days, goToPosition turns to the month of its end
     * (showEnd) or start, with animate.
     */
    public void setDate(SelectedDate date, boolean animate, boolean setSelected, boolean goToPosition, boolean showEnd) {
        adapter.setSelectedDate(setSelected ? date : null);
        if (goToPosition) {
            int position = getPositionFromDay((showEnd ? date.getEndDate() : date.getStartDate()).getTimeInMillis());
            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position, animate);
            }
        }
    }

    /**
     * A tapped day: a single date takes it for both ends; otherwise it becomes the start or the
     * end (whichever header is active) and the other end follows when needed. After a start the
     * end header is activated, as the month picker does.
     */
    public void onDaySelected(int year, int month, int day) {
        if (!isEnabled() || proxyDaySelectionEventListener == null) {
            return;
        }
        RangeDatePicker picker = (RangeDatePicker) proxyDaySelectionEventListener;
        SelectedDate date = picker.currentDate;
        boolean start = picker.tvHeaderDateStart.isActivated();
        if (date.type == SelectedDate.Type.SINGLE || !viewPager.canPickRange) {
            SelectedDate.set(date.firstDate, year, month, day);
            SelectedDate.set(date.secondDate, year, month, day);
        } else if (start) {
            SelectedDate.set(date.firstDate, year, month, day);
            date.checkSecondDate();
        } else {
            SelectedDate.set(date.secondDate, year, month, day);
            date.checkFirstDate();
        }
        date.setEmpty(false);
        if (picker.tvHeaderDateEnd.getVisibility() == View.VISIBLE && picker.tvHeaderDateStart.isActivated()) {
            picker.tvHeaderDateEnd.callOnClick();
        }
        picker.onDateChanged(true, true);
    }
}
