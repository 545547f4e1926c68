/*
 * Deferred task that switches the payments tab fragment's view state to show content and makes the
 * tab layout visible at the same time.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ShowContentRunnable implements Runnable {
    private final PaymentsTabFragment fragment;

    ShowContentRunnable(PaymentsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.viewState.setContentShow();
        fragment.tabLayout.setVisibility(View.VISIBLE);
    }
}
