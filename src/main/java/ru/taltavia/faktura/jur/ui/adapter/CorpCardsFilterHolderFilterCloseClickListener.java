/*
 * Clears one criterion of the corporate cards filter when its chip's close button is tapped,
 * chosen by the viewId given at construction, and then tells the listener. The filter is changed
 * in place; the listener receives it while getIfDefined is non-null, and null once nothing is
 * left.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class CorpCardsFilterHolderFilterCloseClickListener implements View.OnClickListener {
    public final CorpCardsFilterHolder holder;
    public final int viewId;
    public final CorpCardsFilter filter;
    public final FilterHolder.OnFilterChangedListener listener;

    public CorpCardsFilterHolderFilterCloseClickListener(CorpCardsFilterHolder holder, int viewId, CorpCardsFilter filter, FilterHolder.OnFilterChangedListener listener) {
        this.holder = holder;
        this.viewId = viewId;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (viewId == R.id.accounts_filter) {
            filter.accounts = null;
        } else if (viewId == R.id.card_holder_filter) {
            filter.cardHolder = null;
        } else if (viewId == R.id.pan_tail_filter) {
            filter.panTail = null;
        } else if (viewId != R.id.period_filter) {
            // An id that matches none of the chips clears nothing but still notifies the listener.
            if (viewId == R.id.statuses_filter) {
                filter.statuses = null;
            }
        } else {
            // The period chip also sets the holder's openedAmountRange to null, along with both
            // dates.
            holder.openedAmountRange = null;
            filter.minDate = null;
            filter.maxDate = null;
        }
        listener.onFilterChanged(filter.getIfDefined() != null ? filter : null);
    }
}
