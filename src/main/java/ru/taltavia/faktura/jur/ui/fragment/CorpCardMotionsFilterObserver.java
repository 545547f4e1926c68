/*
 * LiveData observer that reacts to each emitted filter. It reloads the motions view model only
 * when the filter differs from the one the model already holds. It then rewrites the date, amount
 * and hold chip texts from the filter and shows each chip only if its text is non-empty. The chip
 * group as a whole follows filter.isEmpty().
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.android.material.chip.Chip;

import ru.taltavia.faktura.jur.model.CorpCardMotionsViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Applies a changed motions filter to the view model and updates the filter chips.
 */
public final class CorpCardMotionsFilterObserver implements Observer {

    public final CorpCardMotionsViewModel model;

    public final Chip dateChip;

    public final View view;

    public final Chip amountChip;

    public final Chip holdChip;

    public CorpCardMotionsFilterObserver(CorpCardMotionsViewModel model, Chip dateChip, View view, Chip amountChip,
        Chip holdChip) {
        this.model = model;
        this.dateChip = dateChip;
        this.view = view;
        this.amountChip = amountChip;
        this.holdChip = holdChip;
    }

    @Override
    public final void onChanged(Object value) {
        StatementFilterFragment.Filter filter = (StatementFilterFragment.Filter) value;
        // Reload only when the filter really changed
        if (!filter.equals(model.filter)) {
            // Assigned before load() so the model already holds the new filter when loading
            // starts, and a repeated equal emission skips the reload.
            model.filter = filter;
            model.load();
        }
        Context context = view.getContext();
        // The chip gets whatever formatRange returns for the two dates; an empty result hides the
        // chip further down.
        dateChip.setText(StatementFilterFragment.Filter.formatRange(filter.dateFrom, filter.dateTo, context));
        Context amountContext = view.getContext();
        String amountRange = StatementFilterFragment.Filter.formatRange(filter.minAmount, filter.maxAmount,
            amountContext);
        // A null range leaves the chip text null, which hides it below; otherwise the currency
        // suffix for RUB is appended after the range.
        amountChip.setText(amountRange == null ? null
            : new StringBuilder().append(amountRange).append(NumberUtils.formatCurrencyWithSpace("RUB"))
                .toString());
        // The hold chip gets its label only for confirmed-only filters, otherwise R.string.empty.
        holdChip.setText(filter.isOnlyConfirmed ? R.string.corp_card_filter_hold_chip : R.string.empty);
        // Chips without text are hidden
        dateChip.setVisibility(dateChip.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // TextView stores a null text as an empty one, so the null set on the amount chip above
        // counts as length zero here.
        amountChip.setVisibility(amountChip.getText().length() == 0 ? View.GONE : View.VISIBLE);
        holdChip.setVisibility(holdChip.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // Decided from the filter itself, independent of the three chip visibilities just set.
        view.findViewById(R.id.chip_group).setVisibility(filter.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
