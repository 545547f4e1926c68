/*
 * Relays visibility changes reported through PaymentsFragment.VisibilityObserver to the fragment's
 * own onVisibilityChanged, passing the flag unchanged.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class VisibilityChangeListener implements PaymentsFragment.VisibilityObserver {
    private final PaymentsFragment fragment;

    VisibilityChangeListener(PaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        this.fragment.onVisibilityChanged(isVisibleToUser);
    }
}
