/*
 * Deferred task that toggles the popup fragment's state list each time it runs.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class ToggleStateRunnable implements Runnable {
    private final OperationPopupFragment fragment;

    ToggleStateRunnable(OperationPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stateList.toggle();
    }
}
