package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Clears the card filter part named by the clicked chip's view id, then reports the result.
 */
public final class CorpCardsFilterHolderFilterCloseClickListener implements View.OnClickListener {
    public final CorpCardsFilterHolder f$0;
    public final int f$1;
    public final CorpCardsFilter f$2;
    public final FilterHolder.OnFilterChangedListener f$3;

    public CorpCardsFilterHolderFilterCloseClickListener(CorpCardsFilterHolder corpCardsFilterHolder, int i, CorpCardsFilter corpCardsFilter, FilterHolder.OnFilterChangedListener onFilterChangedListener) {
        this.f$0 = corpCardsFilterHolder;
        this.f$1 = i;
        this.f$2 = corpCardsFilter;
        this.f$3 = onFilterChangedListener;
    }

    @Override
    public final void onClick(View view) {
        CorpCardsFilterHolder corpCardsFilterHolder = this.f$0;
        int i = this.f$1;
        CorpCardsFilter corpCardsFilter = this.f$2;
        FilterHolder.OnFilterChangedListener onFilterChangedListener = this.f$3;
        if (i == R.id.accounts_filter) {
            corpCardsFilter.accounts = null;
        } else if (i == R.id.card_holder_filter) {
            corpCardsFilter.cardHolder = null;
        } else if (i == R.id.pan_tail_filter) {
            corpCardsFilter.panTail = null;
        } else if (i != R.id.period_filter) {
            if (i == R.id.statuses_filter) {
                corpCardsFilter.statuses = null;
            }
        } else {
            // Period chip also drops the holder's openedAmountRange along with both dates.
            corpCardsFilterHolder.openedAmountRange = null;
            corpCardsFilter.minDate = null;
            corpCardsFilter.maxDate = null;
        }
        // null tells the listener that no filter is left.
        onFilterChangedListener.onFilterChanged(corpCardsFilter.getIfDefined() != null ? corpCardsFilter : null);
    }
}
