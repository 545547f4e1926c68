package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Clears the statement filter part named by the clicked chip's view id.
 */
public final class CorpCardStatementsAdapterFilterCloseClickListener implements View.OnClickListener {
    public final int f$0;
    public final CorpCardStatementsFilter f$1;
    public final FilterHolder.OnFilterChangedListener f$2;

    public CorpCardStatementsAdapterFilterCloseClickListener(int i, CorpCardStatementsFilter corpCardStatementsFilter, FilterHolder.OnFilterChangedListener onFilterChangedListener) {
        this.f$0 = i;
        this.f$1 = corpCardStatementsFilter;
        this.f$2 = onFilterChangedListener;
    }

    @Override
    public final void onClick(View view) {
        int i = this.f$0;
        CorpCardStatementsFilter corpCardStatementsFilter = this.f$1;
        FilterHolder.OnFilterChangedListener onFilterChangedListener = this.f$2;
        // Account chip: only the accounts are cleared.
        if (i != R.id.accounts_filter) {
            boolean defined = false;
            if (i == R.id.operation_filter) {
                corpCardStatementsFilter.statementType = null;
            } else if (i == R.id.pan_tail_filter) {
                corpCardStatementsFilter.panTail = null;
            } else if (i != R.id.period_filter) {
                if (i == R.id.status_filter) {
                    corpCardStatementsFilter.status = null;
                }
            } else {
                corpCardStatementsFilter.dateFrom = null;
                corpCardStatementsFilter.dateTo = null;
            }
            if (corpCardStatementsFilter.getIfDefined() != null) {
                defined = true;
            }
            // The listener gets null once nothing in the filter remains defined, and the filter
            // itself otherwise.
            onFilterChangedListener.onFilterChanged(defined ? corpCardStatementsFilter : null);
            return;
        }
        corpCardStatementsFilter.accounts = null;
        onFilterChangedListener.onFilterChanged(corpCardStatementsFilter.getIfDefined() != null ? corpCardStatementsFilter : null);
    }
}
