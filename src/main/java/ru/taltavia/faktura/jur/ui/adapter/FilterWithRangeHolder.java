/*
 * Formats the label of a range filter chip, handling ranges open at one end, equal bounds and an
 * optional currency.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import ru.taltavia.faktura.jur.model.FilterWithRange;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Базовый holder для фильтра типа {@link FilterWithRange}
 *
 * @param <Filter> Тип фильтра. Ожидается один из классов, наследованных от {@link FilterWithRange}
 */
public abstract class FilterWithRangeHolder<Filter extends FilterWithRange> extends FilterHolder<Filter> {
    public String openedAmountRange;

    public FilterWithRangeHolder(View itemView) {
        super(itemView);
    }

    public void formatOpenedRange(Filter filter) {
        // Only a single set bound gives open-range text: to alone yields filter_sum_to and from
        // alone yields filter_sum_from. Both set or neither set clears openedAmountRange.
        if (TextUtils.isEmpty(filter.getFromValue()) && !TextUtils.isEmpty(filter.getToValue())) {
            openedAmountRange = FakturaApp.getContext().getString(R.string.filter_sum_to, filter.getToValue());
        } else if (TextUtils.isEmpty(filter.getToValue()) && !TextUtils.isEmpty(filter.getFromValue())) {
            openedAmountRange = FakturaApp.getContext().getString(R.string.filter_sum_from, filter.getFromValue());
        } else {
            openedAmountRange = null;
        }
    }

    public String formatPeriod(String from, String to, boolean opened, String cur) {
        String period;
        // Uses the text from the last formatOpenedRange call, so that call must come first. Equal
        // bounds such as 100 and 100 show just 100; otherwise filter_range joins both bounds. A
        // non-empty cur is then wrapped around the result with filter_with_currency.
        if (opened && openedAmountRange != null) {
            period = openedAmountRange;
        } else if (from != null && from.equals(to)) {
            period = from;
        } else {
            period = FakturaApp.getContext().getString(R.string.filter_range, from, to);
        }
        if (!TextUtils.isEmpty(cur)) {
            period = FakturaApp.getContext().getString(R.string.filter_with_currency, period, cur);
        }
        return period;
    }

}
