/*
 * Click handler that removes the date period from the shared filter model and then applies the
 * filter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

/**
 * Clears the period of the filter and applies it.
 */
public final class CorpCardMotionsPeriodClickListener implements View.OnClickListener {

    public final StatementFilterFragment.FilterViewModel model;


    public CorpCardMotionsPeriodClickListener(StatementFilterFragment.FilterViewModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        // Both ends of the period are cleared together before applyFilter runs, so the applied
        // filter has no period.
        this.model.setPeriod(null, null);
        this.model.applyFilter();
    }
}
