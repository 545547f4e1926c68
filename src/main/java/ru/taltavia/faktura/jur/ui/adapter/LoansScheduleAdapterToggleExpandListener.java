package ru.taltavia.faktura.jur.ui.adapter;

/**
 * The adapter's expand listener: it toggles the stored flag of a row.
 */
public final class LoansScheduleAdapterToggleExpandListener
implements LoansScheduleAdapter.ExpandListener {
    public final LoansScheduleAdapter f$0;

    public LoansScheduleAdapterToggleExpandListener(LoansScheduleAdapter loansScheduleAdapter) {
        this.f$0 = loansScheduleAdapter;
    }

    /**
     * Flips the stored expanded flag of the row, as the adapter's own listener does.
     */
    @Override
    public final void onExpanded(int position) {
        boolean expanded = this.f$0.expandedArray.get(position);
        this.f$0.expandedArray.put(position, !expanded);
    }
}
