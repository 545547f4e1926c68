/*
 * Builds a frame layout that inflates the range picker layout into itself under a themed context.
 * It keeps references to the content holder, the date picker and the confirm button. A click on
 * that button passes the picker's selected date to the listener field, so listener must be
 * assigned before the view can be clicked. RangePickerDialog builds this view, assigns its
 * listener and configures the date picker.
 */
package ru.taltavia.faktura.rangepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker;
import ru.taltavia.faktura.rangepicker.helpers.RangeListenerAdapter;

public class RangePicker extends FrameLayout implements RangeDatePicker.OnDateChangedListener, View.OnClickListener,
        RangeDatePicker.DatePickerValidationCallback {

    public RangeListenerAdapter listener;
    public boolean datePickerSyncStateCalled;
    public View positiveButtonDP;
    public RangeDatePicker datePicker;
    public ViewGroup llMainContentHolder;

    public RangePicker(Context context) {
        // The context is wrapped in the style resolved from the caller's theme first, so both
        // inflation and the default style attribute read from that style.
        super(
                new ContextThemeWrapper(context, resolveStyleResourceId(context)),
                null,
                R.attr.rangePickerStyle
        );

        // attachToRoot is true, so the children belong to this view and can be found with
        // findViewById immediately afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.range_picker_view_layout, this, true);

        llMainContentHolder = (ViewGroup) findViewById(R.id.llMainContentHolder);
        datePicker = (RangeDatePicker) findViewById(R.id.datePicker);

        positiveButtonDP = findViewById(R.id.button_positive_dp);
        positiveButtonDP.setOnClickListener(this);
    }

    /**
     * Reads the range picker style attribute from the passed in context, falling back to the light
     * range picker style.
     *
     * @param context The context to read themes from.
     * @return The style resource id.
     */
    private static int resolveStyleResourceId(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.rangePickerStyle});
        // The id is read before recycle because the typed array's values cannot be read after it
        // is recycled.
        final int resourceId = a.getResourceId(0, R.style.RangePickerStyleLight);
        a.recycle();
        return resourceId;
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        // After state is restored, the picker and its holder are made visible again, the same end
        // state RangePickerDialog.onCreateView sets on first creation.
        datePicker.setVisibility(View.VISIBLE);
        llMainContentHolder.setVisibility(View.VISIBLE);
        if (!datePickerSyncStateCalled) {
            datePickerSyncStateCalled = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the positive button are ignored.
        if (v == positiveButtonDP) {
            listener.onPositiveActionClicked(datePicker.getSelectedDate());
        }
    }

}
