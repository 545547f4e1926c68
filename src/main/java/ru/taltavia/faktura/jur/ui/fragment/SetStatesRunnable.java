/*
 * Deferred task that fills the popup's state view with the given list, together with the current
 * operation and the fragment's activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Payment;

public final class SetStatesRunnable implements Runnable {
    private final OperationPopupFragment fragment;
    private final ArrayList list;

    SetStatesRunnable(OperationPopupFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        // The operation must be a Payment or the cast throws, and getActivity may be null if the
        // task runs after detach.
        fragment.stateView.setStates((Payment) fragment.operation, list, fragment.getActivity());
    }
}
