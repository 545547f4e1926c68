/*
 * Clears one chip of the corporate card statements filter when its close button is tapped, then
 * reports the change. viewId, fixed at construction, names the chip, and the shared filter's
 * fields are nulled in place. The listener receives the filter while getIfDefined still returns
 * non-null, and null otherwise, so clearing the last criterion reports no filter at all.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class CorpCardStatementsAdapterFilterCloseClickListener implements View.OnClickListener {
    public final int viewId;
    public final CorpCardStatementsFilter filter;
    public final FilterHolder.OnFilterChangedListener listener;

    public CorpCardStatementsAdapterFilterCloseClickListener(int viewId, CorpCardStatementsFilter filter, FilterHolder.OnFilterChangedListener listener) {
        this.viewId = viewId;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The accounts chip is handled after this block; every other id, known or not, goes
        // through it.
        if (viewId != R.id.accounts_filter) {
            boolean defined = false;
            if (viewId == R.id.operation_filter) {
                filter.statementType = null;
            } else if (viewId == R.id.pan_tail_filter) {
                filter.panTail = null;
            } else if (viewId != R.id.period_filter) {
                if (viewId == R.id.status_filter) {
                    filter.status = null;
                }
            } else {
                // The period chip clears both dates together.
                filter.dateFrom = null;
                filter.dateTo = null;
            }
            if (filter.getIfDefined() != null) {
                defined = true;
            }
            listener.onFilterChanged(defined ? filter : null);
            return;
        }
        filter.accounts = null;
        listener.onFilterChanged(filter.getIfDefined() != null ? filter : null);
    }
}
