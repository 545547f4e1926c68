/*
 * Holds two fixed arrays of attribute resource ids, one array per picker view; an id's position in
 * its array is its index when the array is used to read styled attributes.
 */
package ru.taltavia.faktura.rangepicker;

/**
 * Styled attribute arrays of the picker views.
 */
public final class R$styleable {
    public static final int[] DayPickerView = new int[] {
            2130969369,
            2130969370,
            2130969371,
            2130969373,
            2130969378,
            2130969381
    };

    public static final int[] RangeDatePicker = new int[] {
            2130969366,
            2130969374,
            2130969375,
            2130969376,
            2130969377
    };
}
