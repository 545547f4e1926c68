package ru.taltavia.faktura.jur.ui.adapter;

/**
 * Holds only the adapter and declares no methods of its own.
 */
public final class _$$Lambda$LoansScheduleAdapter$1Pf_WzUxWc6gZeW_2rOX9g2g3_w
implements LoansScheduleAdapter.ExpandListener {
    public final LoansScheduleAdapter f$0;

    public _$$Lambda$LoansScheduleAdapter$1Pf_WzUxWc6gZeW_2rOX9g2g3_w(LoansScheduleAdapter loansScheduleAdapter) {
        this.f$0 = loansScheduleAdapter;
    }
}
