/*
 * Clears one part of an operations filter when its close control is tapped, chosen by viewId:
 * account, period or sum. Afterwards the listener gets the filter if getIfDefined returns
 * non-null, otherwise null, so removing the last criterion reports no filter at all.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class OperationsFilterHolderFilterCloseClickListener implements View.OnClickListener {
    public final OperationsFilterHolder holder;
    public final int viewId;
    public final Filter filter;
    public final FilterHolder.OnFilterChangedListener listener;

    public OperationsFilterHolderFilterCloseClickListener(OperationsFilterHolder holder, int viewId, Filter filter, FilterHolder.OnFilterChangedListener listener) {
        this.holder = holder;
        this.viewId = viewId;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (viewId != R.id.account_filter) {
            boolean defined = false;
            if (viewId != R.id.period_filter) {
                // Any other id clears nothing but still reports the filter.
                if (viewId == R.id.sum_filter) {
                    // The sum case also drops the holder's openedAmountRange, not just the filter
                    // bounds.
                    holder.openedAmountRange = null;
                    filter.minAmount = null;
                    filter.maxAmount = null;
                }
            } else {
                filter.dateFrom = null;
                filter.dateTo = null;
            }
            if (filter.getIfDefined() != null) {
                defined = true;
            }
            listener.onFilterChanged(defined ? filter : null);
            return;
        }
        // The account is reset to id -1 with no number, then reported like the other cases.
        filter.accountId = -1L;
        filter.accountNumber = null;
        listener.onFilterChanged(filter.getIfDefined() != null ? filter : null);
    }
}
