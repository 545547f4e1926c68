package ru.taltavia.faktura.jur.ui.adapter;

/**
 * The adapter's expand listener: it toggles the stored flag of a row.
 */
public final class LoansScheduleAdapterToggleExpandListener
implements LoansScheduleAdapter.ExpandListener {
    public final LoansScheduleAdapter adapter;

    public LoansScheduleAdapterToggleExpandListener(LoansScheduleAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Flips the stored expanded flag of the row, as the adapter's own listener does.
     */
    @Override
    public final void onExpanded(int position) {
        boolean expanded = this.adapter.expandedArray.get(position);
        this.adapter.expandedArray.put(position, !expanded);
    }
}
