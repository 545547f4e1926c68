package ru.taltavia.faktura.rangepicker.helpers;

import ru.taltavia.faktura.rangepicker.datepicker.SelectedDate;

/**
 * Receives the picker's result.
 */
public abstract class RangeListenerAdapter {

    /**
     * Called when the user confirms the selection with the positive button.
     */
    public abstract void onPositiveActionClicked(SelectedDate selectedDate);
}
