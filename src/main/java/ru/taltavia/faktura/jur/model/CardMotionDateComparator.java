/*
 * Orders CardMotion objects by their dates through TimeUtils.reverseCompareTime, shared as the
 * single INSTANCE; each argument is cast, so any other type throws ClassCastException.
 */
package ru.taltavia.faktura.jur.model;

import java.util.Comparator;

import ru.taltavia.faktura.jur.utils.TimeUtils;

public final class CardMotionDateComparator implements Comparator {
    public static final CardMotionDateComparator INSTANCE = new CardMotionDateComparator();

    @Override
    public final int compare(final Object left, final Object right) {
        final CardMotion leftDate = (CardMotion) left;
        final CardMotion rightDate = (CardMotion) right;
        return TimeUtils.reverseCompareTime(leftDate.getDate(), rightDate.getDate());
    }
}
