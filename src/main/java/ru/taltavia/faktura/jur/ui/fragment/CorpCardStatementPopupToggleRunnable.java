/*
 * Deferred task that toggles the fragment's state list when it runs.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class CorpCardStatementPopupToggleRunnable implements Runnable {

    public final CorpCardStatementPopupFragment fragment;


    public CorpCardStatementPopupToggleRunnable(CorpCardStatementPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // stateList is read at run time, so it must be set by the time the task executes.
        this.fragment.stateList.toggle();
    }
}
