/*
 * Click handler that clears both amount bounds in the shared filter model and then applies the
 * filter, so the removal takes effect at once.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

/**
 * Clears the amount range of the filter and applies it.
 */
public final class CorpCardMotionsAmountClickListener implements View.OnClickListener {

    public final StatementFilterFragment.FilterViewModel model;


    public CorpCardMotionsAmountClickListener(StatementFilterFragment.FilterViewModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        // Both bounds are set to null together, so no half-open amount range is left behind.
        this.model.setAmount(null, null, false);
        // Runs after setAmount so the applied filter already lacks the amount range.
        this.model.applyFilter();
    }
}
