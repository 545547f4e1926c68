package ru.taltavia.faktura.rangepicker.datepicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * The picked date or period: firstDate is the end set from the start header, secondDate the one
 * set from the end header.
 */
public class SelectedDate {

    public enum Type {
        SINGLE, RANGE
    }

    public Calendar firstDate;
    public Calendar secondDate;
    public Type type = Type.RANGE;
    /**
     * Set when nothing is picked yet (or the selection was cleared); the dates are kept.
     */
    public boolean isEmpty;

    /**
     * A null locale means the default one.
     */
    public SelectedDate(Locale locale, long startDate, long endDate) {
        firstDate = locale == null ? Calendar.getInstance() : Calendar.getInstance(locale);
        firstDate.setTimeInMillis(startDate);
        secondDate = (Calendar) firstDate.clone();
        secondDate.setTimeInMillis(endDate);
    }

    public SelectedDate(SelectedDate date) {
        firstDate = (Calendar) date.firstDate.clone();
        secondDate = (Calendar) date.secondDate.clone();
        type = date.type;
        isEmpty = date.isEmpty;
    }

    /**
     * The earlier of the two dates (the object itself, so changing it changes the selection).
     */
    public Calendar getStartDate() {
        return secondDate.before(firstDate) ? secondDate : firstDate;
    }

    /**
     * The later of the two dates.
     */
    public Calendar getEndDate() {
        return secondDate.before(firstDate) ? firstDate : secondDate;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    /**
     * Moves date to the month, keeping its day where the month has it (31 becomes 30 in April).
     */
    public void setMonth(Calendar date, int month) {
        set(date, date.get(Calendar.YEAR), month, date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Moves date to the year, keeping month and day (29 February becomes the 28th).
     */
    public void setYear(Calendar date, int year) {
        set(date, year, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * After the start moved: an end before it moves to it.
     */
    public void checkSecondDate() {
        if (secondDate.before(firstDate)) {
            secondDate.setTimeInMillis(firstDate.getTimeInMillis());
        }
    }

    /**
     * After the end moved: a start after it moves to it.
     */
    public void checkFirstDate() {
        if (firstDate.after(secondDate)) {
            firstDate.setTimeInMillis(secondDate.getTimeInMillis());
        }
    }

    /**
     * Sets the day of date, clamping the day to the length of the month.
     */
    public static void set(Calendar date, int year, int month, int day) {
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }
}
