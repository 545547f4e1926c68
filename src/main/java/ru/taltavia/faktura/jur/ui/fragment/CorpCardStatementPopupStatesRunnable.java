/*
 * Deferred task that fills the fragment's state view with the given state list, the fragment's
 * statement and its activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import java.util.ArrayList;

public final class CorpCardStatementPopupStatesRunnable implements Runnable {

    public final CorpCardStatementPopupFragment fragment;

    public final ArrayList list;


    public CorpCardStatementPopupStatesRunnable(CorpCardStatementPopupFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void run() {
        // getActivity() is read when the task runs, not when it was posted, so it can be null if
        // the fragment was detached in between.
        this.fragment.stateView.setStates(this.fragment.statement, this.list, this.fragment.getActivity());
    }
}
