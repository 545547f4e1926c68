/*
 * Filter row holder whose chip close buttons clear one part of the operations filter and report
 * the change.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class OperationsFilterHolder extends FilterWithRangeHolder {

    public OperationsFilterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View.OnClickListener onFilterClosedListener(int resId, Object filterObject,
            FilterHolder.OnFilterChangedListener listener) {
        ru.taltavia.faktura.jur.model.Filter filter = (ru.taltavia.faktura.jur.model.Filter) filterObject;
        // The returned listener does nothing when no change listener was given.
        return v -> {
            if (listener != null) {
                // Works on the filter that Filter.getFromPrefs returns for the filter captured
                // when the listener was made. The closed chip's id picks which fields to clear,
                // and any other id clears none.
                ru.taltavia.faktura.jur.model.Filter editedFilter = ru.taltavia.faktura.jur.model.Filter.getFromPrefs(filter);

                switch (resId) {
                    case R.id.account_filter:
                        editedFilter.accountNumber = null;
                        break;
                    case R.id.period_filter:
                        editedFilter.dateFrom = editedFilter.dateTo = null;
                        break;
                    case R.id.sum_filter:
                        editedFilter.minAmount = editedFilter.maxAmount = null;
                        break;
                }

                // The closed chip is passed with a false condition, the same flag that elsewhere
                // decides whether a chip is added.
                addFilterIfNeeded(resId, false, null, editedFilter, listener);
            }
        };
    }

}
