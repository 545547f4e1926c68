package ru.taltavia.faktura.jur.ui.adapter;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragmentFilterChangedListener;

public final class OnFilterChangedListenerDefaults {

    /**
     * The listener must be a CorpCardStatementsFragmentFilterChangedListener, and
     * o must be a CorpCardStatementsFilter. Any other type throws ClassCastException.
     */
    public static void onFilterChanged(CorpCardStatementsAdapter.OnFilterChangedListener listener, Object o) {
        CorpCardStatementsFilter filter = (CorpCardStatementsFilter) o;
        CorpCardStatementsFragment fragment = ((CorpCardStatementsFragmentFilterChangedListener) listener).fragment;
        fragment.onFilter(filter);
    }
}
