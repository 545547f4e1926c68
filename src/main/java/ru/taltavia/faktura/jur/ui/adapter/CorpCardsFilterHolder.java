/*
 * Filter-chip header holder for the corporate cards list. The click handler for a closed chip
 * clears the inherited openedAmountRange when the closed chip is the period chip. It then passes
 * filter.remove(number) to the listener, so the listener always runs with that range field already
 * cleared.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class CorpCardsFilterHolder extends FilterWithRangeHolder {

    public CorpCardsFilterHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public View.OnClickListener onFilterClosedListener(int number,
                                                       Object o,
                                                       FilterHolder.OnFilterChangedListener listener) {
        // The cast requires the filter object to be a CorpCardsFilter, or it throws
        // ClassCastException.
        CorpCardsFilter filter = (CorpCardsFilter) o;
        return v -> {

            removeRangeIfNeeded(number, filter);

            listener.onFilterChanged(filter.remove(number));
        };
    }

    /**
     * Closing the period chip also drops the one-sided range text.
     */
    public void removeRangeIfNeeded(int number, CorpCardsFilter filter) {
        if (number == R.id.period_filter) {
            openedAmountRange = null;
        }
    }
}
