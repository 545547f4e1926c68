/*
 * Base holder for a filter row whose applied values appear as chips in the applied_filters group;
 * subclasses supply the close-icon listener that reports a changed filter.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Базовый холдер фильтра. Содержит applied_filters - контейнер для кнопок фильтров.
 */
public abstract class FilterHolder<Filter> extends RecyclerView.ViewHolder {

    public ChipGroup appliedFilters;

    public FilterHolder(View itemView) {
        super(itemView);
        appliedFilters = itemView.findViewById(R.id.applied_filters);
    }

    public void addFilterIfNeeded(
            int viewId,
            boolean use,
            String label,
            Filter filter,
            OnFilterChangedListener<Filter> listener) {
        // The chip with viewId must already exist in applied_filters. When use is true it is shown
        // with the label and a fresh close listener; otherwise it is hidden.
        if (use) {
            Chip c = appliedFilters.findViewById(viewId);
            c.setText(label);
            c.setVisibility(View.VISIBLE);
            c.setOnCloseIconClickListener(onFilterClosedListener(viewId, filter, listener));
        } else {
            Chip c = appliedFilters.findViewById(viewId);
            c.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the listener run when a chip's close icon is tapped, given the chip id and the filter
     * as it was.
     */
    public abstract View.OnClickListener onFilterClosedListener(int id, Filter old, OnFilterChangedListener<Filter> listener);

    public interface OnFilterChangedListener<Filter> {
        /**
         * Вызывается, когда значение фильтра было изменено
         *
         * @param filter фильтр к которому были применены изменения
         */
        void onFilterChanged(Filter filter);
    }

}
