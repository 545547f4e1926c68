/*
 * Adapter callback that forwards each changed statements filter to the statements fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

public final class CorpCardStatementsFilterChangedListener implements CorpCardStatementsAdapter.OnFilterChangedListener {

    public final CorpCardStatementsFragment fragment;

    public CorpCardStatementsFilterChangedListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterChanged(CorpCardStatementsFilter filter) {
        // Passed through unchanged to onFilter, the same entry point the filter screen's fragment
        // result uses.
        fragment.onFilter(filter);
    }
}
