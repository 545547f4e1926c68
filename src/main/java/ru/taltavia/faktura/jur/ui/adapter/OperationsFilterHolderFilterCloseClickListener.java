package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Clears the operations filter part named by the clicked chip's view id.
 */
public final class OperationsFilterHolderFilterCloseClickListener implements View.OnClickListener {
    public final OperationsFilterHolder f$0;
    public final int f$1;
    public final Filter f$2;
    public final FilterHolder.OnFilterChangedListener f$3;

    public OperationsFilterHolderFilterCloseClickListener(OperationsFilterHolder operationsFilterHolder, int i, Filter filter, FilterHolder.OnFilterChangedListener onFilterChangedListener) {
        this.f$0 = operationsFilterHolder;
        this.f$1 = i;
        this.f$2 = filter;
        this.f$3 = onFilterChangedListener;
    }

    @Override
    public final void onClick(View view) {
        OperationsFilterHolder operationsFilterHolder = this.f$0;
        int i = this.f$1;
        Filter filter = this.f$2;
        FilterHolder.OnFilterChangedListener onFilterChangedListener = this.f$3;
        if (i != R.id.account_filter) {
            boolean defined = false;
            // An unknown id clears nothing, but the listener is still notified.
            if (i != R.id.period_filter) {
                if (i == R.id.sum_filter) {
                    // The sum chip also drops the holder's openedAmountRange along with both
                    // amount bounds.
                    operationsFilterHolder.openedAmountRange = null;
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
            // null tells the listener that nothing in the filter remains defined.
            onFilterChangedListener.onFilterChanged(defined ? filter : null);
            return;
        }
        // The account chip resets the id to -1 rather than null, together with the account number.
        filter.accountId = -1L;
        filter.accountNumber = null;
        onFilterChangedListener.onFilterChanged(filter.getIfDefined() != null ? filter : null);
    }
}
