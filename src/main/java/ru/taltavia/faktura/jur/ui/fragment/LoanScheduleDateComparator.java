/*
 * Stateless comparator, shared through one INSTANCE, that orders LoanSchedule objects by passing
 * their date fields to TimeUtils.reverseCompareTime.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import java.util.Comparator;

import ru.taltavia.faktura.jur.model.LoanSchedule;
import ru.taltavia.faktura.jur.utils.TimeUtils;

public final class LoanScheduleDateComparator implements Comparator {
  public static final LoanScheduleDateComparator INSTANCE = new LoanScheduleDateComparator();

  @Override
  public final int compare(Object first, Object second) {
    // The raw Comparator accepts any Object, but both arguments are cast to LoanSchedule here.
    LoanSchedule schedule = (LoanSchedule) first;
    LoanSchedule otherSchedule = (LoanSchedule) second;
    return TimeUtils.reverseCompareTime(schedule.date, otherSchedule.date);
  }
}
