/*
 * Shows one centred row per year from minYear to maxYear; position p stands for year minYear + p.
 * The row for selectedYear takes the accent colour through its activated state. A tap turns the
 * row's position back into a year and calls onYearClicked. That method casts the listener to
 * RangeDatePicker, writes the year into its currentDate, clamps it into the picker's bounds and
 * asks the picker to refresh. setRange and setYear both rebind the rows through
 * notifyDataSetChanged.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Scrollable list of the years between the picker's bounds; a tap moves the date being edited
 * to that year.
 */
public class YearPickerView extends RecyclerView {

    /**
     * Marks the picker that owns this list; only a RangeDatePicker works here.
     */
    public interface OnYearSelectedListener {
    }

    public LinearLayoutManager layoutManager;
    public OnYearSelectedListener listener;
    /**
     * These bounds apply until setRange replaces them with the years of the picker's min and max
     * dates.
     */
    public int minYear = 1900;
    public int maxYear = 2100;
    /**
     * Stays 0, so no row is marked, until setYear is called.
     */
    public int selectedYear;
    public final int itemHeight;

    public YearPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // Activated rows take the theme accent, or black if it is unset. The empty state set
        // matches every other row.
        final ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_activated}, new int[0]},
                new int[]{a.getColor(0, Color.BLACK), 0xDE000000});
        a.recycle();
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextViewWithDescription text = new TextViewWithDescription(parent.getContext(), null);
                text.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                text.setTextColor(colors);
                final ViewHolder holder = new ViewHolder(text) {
                };
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        // NO_POSITION comes back while the row is being removed or its data is
                        // changing, when the year it showed is no longer known.
                        if (position != NO_POSITION) {
                            onYearClicked(minYear + position);
                        }
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                int year = minYear + position;
                ((TextViewWithDescription) holder.itemView).setText(String.valueOf(year));
                holder.itemView.setActivated(year == selectedYear);
            }

            @Override
            public int getItemCount() {
                // An inverted range gives an empty list instead of a negative count.
                return Math.max(0, maxYear - minYear + 1);
            }
        });
    }

    public void setOnYearSelectedListener(OnYearSelectedListener listener) {
        this.listener = listener;
    }

    public void setRange(Calendar min, Calendar max) {
        minYear = min.get(Calendar.YEAR);
        maxYear = max.get(Calendar.YEAR);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Marks the year and scrolls it to the middle.
     */
    public void setYear(int year) {
        selectedYear = year;
        getAdapter().notifyDataSetChanged();
        goToYear(year);
    }

    /**
     * Scrolls the year to the middle without marking it.
     */
    public void goToYear(int year) {
        // An offset of (height - itemHeight) / 2 centres the row: in a 480 px list with 48 px
        // rows, the row's top lands at 216 px.
        layoutManager.scrollToPositionWithOffset(year - minYear, (getHeight() - itemHeight) / 2);
    }

    /**
     * Top of the first shown row, for restoring the scroll position.
     */
    public int getFirstPositionOffset() {
        View first = getChildAt(0);
        return first == null ? 0 : first.getTop();
    }

    /**
     * Sets the year of the date being edited (both dates of a single date), keeps it within the
     * picker's bounds and the period in order, and refreshes the picker.
     */
    public void onYearClicked(int year) {
        // With no listener there is no picker to edit, so taps do nothing.
        if (!isEnabled() || listener == null) {
            return;
        }
        RangeDatePicker picker = (RangeDatePicker) listener;
        SelectedDate date = picker.currentDate;
        boolean start = picker.tvHeaderDateStart.isActivated();
        // A single date keeps both ends equal, so both get the year. In a period, only the end
        // whose header is activated changes.
        if (date.type == SelectedDate.Type.SINGLE || start) {
            date.setYear(date.firstDate, year);
            clamp(date.firstDate, picker);
        }
        if (date.type == SelectedDate.Type.SINGLE || !start) {
            date.setYear(date.secondDate, year);
            clamp(date.secondDate, picker);
        }
        // After one end is edited, the other end is checked against it with checkSecondDate or
        // checkFirstDate.
        if (start) {
            date.checkSecondDate();
        } else {
            date.checkFirstDate();
        }
        picker.onDateChanged(true, true);
    }

    private static void clamp(Calendar date, RangeDatePicker picker) {
        // Compares full instants, time of day included: a date in 1990 with a minDate in 2000
        // becomes exactly minDate.
        if (date.before(picker.minDate)) {
            date.setTimeInMillis(picker.minDate.getTimeInMillis());
        } else if (date.after(picker.maxDate)) {
            date.setTimeInMillis(picker.maxDate.getTimeInMillis());
        }
    }
}
