/*
 * Shows month names as a grid of tappable labels and turns a tap into a month change on the owning
 * range date picker's current date. The tapped label becomes the one activated child. Its child
 * index is used as the Calendar month number and is written into the start date, the end date or
 * both, depending on picker mode and which header is active. The picker then refreshes.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * Displays a selectable grid of months.
 */
public class MonthPickerView extends GridLayout implements View.OnClickListener
{
    /**
     * The one activated label, or null when no month is selected.
     */
    public TextViewWithDescription selectedView;
    public OnMonthSelectedListener listener;

    public MonthPickerView(Context context) {
        super(context, null, android.R.attr.listViewStyle);

        // Three columns in landscape, two otherwise; twelve names give four or six rows.
        setColumnCount(PickerUtils.isLandscapeMode(context) ? 3 : 2);

        final String[] shortMonthNames = context.getResources().getStringArray(R.array.months_picker);
        final ArrayAdapter<String> items = new ArrayAdapter<>(context, R.layout.sp_month_label_text_view, shortMonthNames);
        // Child i is the label for name i, so the array order must follow Calendar months, with
        // index 0 as January.
        for (int i = 0; i < items.getCount(); i++)
        {
            View child = items.getView(i, null, this);
            child.setOnClickListener(this);
            addView(child);
        }
    }

    @Override
    public void onClick(View v) {
        // False when the tapped label is already selected, so a second tap on it changes nothing.
        if (setCheckedMonth(v)) {
            int month = indexOfChild(v);
            // The listener must be the RangeDatePicker itself, or this cast fails.
            RangeDatePicker picker = (RangeDatePicker) listener;
            // Read before the header switch below, so it tells which end was being edited.
            final boolean start = picker.tvHeaderDateStart.isActivated();
            SelectedDate currentDate = picker.currentDate;
            if (currentDate.type == SelectedDate.Type.SINGLE) {
                currentDate.setMonth(currentDate.firstDate, month);
                currentDate.setMonth(currentDate.secondDate, month);
            } else if(start) {
                currentDate.setMonth(currentDate.firstDate, month);
                currentDate.checkSecondDate();
            } else {
                currentDate.setMonth(currentDate.secondDate, month);
                currentDate.checkFirstDate();
            }
            // Marked non-empty before the refresh, so onDateChanged writes dates into the headers
            // instead of titles.
            picker.currentDate.setEmpty(false);
            // After picking the start month, move on to the end date
            if(picker.tvHeaderDateEnd.getVisibility() == View.VISIBLE && picker.tvHeaderDateStart.isActivated()) {
                picker.tvHeaderDateEnd.callOnClick();
            }
            picker.onDateChanged(true, true);
        }
    }

    public final boolean setCheckedMonth(View view)
    {
        TextViewWithDescription itemView = (TextViewWithDescription) view;
        if (itemView != selectedView)
        {
            if (selectedView != null)
            {
                selectedView.setActivated(false);
            }
            if (itemView != null)
            {
                itemView.setActivated(true);
            }
            selectedView = itemView;
            return true;
        }
        return false;
    }

    /**
     * getChildAt gives null for an index outside the children, so setMonth(-1) only clears the
     * selection.
     */
    public void setMonth(int position) {
        View child = getChildAt(position);
        setCheckedMonth(child);
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMonthSelectedListener {
    }
}
