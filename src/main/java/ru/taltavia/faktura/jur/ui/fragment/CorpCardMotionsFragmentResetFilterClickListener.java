/*
 * Clears the confirmed-only setting of the shared statement filter, then republishes whether the
 * filter is empty and applies it again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardMotionsFragmentResetFilterClickListener implements View.OnClickListener {
    public final StatementFilterFragment.FilterViewModel filterModel;

    public CorpCardMotionsFragmentResetFilterClickListener(StatementFilterFragment.FilterViewModel filterModel) {
        this.filterModel = filterModel;
    }

    @Override
    public final void onClick(View v) {
        final StatementFilterFragment.FilterViewModel filterModel = this.filterModel;
        final StatementFilterFragment.Filter filter = filterModel.filter;
        // Only this flag is reset, and other filter fields keep their values.
        filter.isOnlyConfirmed = false;
        // isEmpty is evaluated after the flag is cleared, so it reflects the reset filter.
        filterModel.emptyData.setValue(filter.isEmpty());
        filterModel.applyFilter();
    }
}
