/*
 * Runnable that switches the draft payments screen to its empty state by showing the empty view
 * and hiding the list.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class DraftPaymentsEmptyRunnable implements Runnable {
    public final DraftPaymentsFragment fragment;

    public DraftPaymentsEmptyRunnable(DraftPaymentsFragment draftPaymentsFragment) {
        this.fragment = draftPaymentsFragment;
    }

    @Override
    public final void run() {
        // Both view fields are read when run, so they must already be set.
        fragment.empty.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
    }
}
