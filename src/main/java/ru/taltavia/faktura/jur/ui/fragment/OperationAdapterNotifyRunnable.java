/*
 * Runnable that calls notifyDataSetChanged on the adapter it was built with, so that refresh can
 * go wherever a Runnable is accepted.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.OperationAdapter;

public final class OperationAdapterNotifyRunnable implements Runnable {
    public final OperationAdapter adapter;

    public OperationAdapterNotifyRunnable(OperationAdapter operationAdapter) {
        this.adapter = operationAdapter;
    }

    @Override
    public final void run() {
        // No item positions are reported.
        this.adapter.notifyDataSetChanged();
    }
}
