package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Filter chip listener of CorpCardStatementsFragment: applies the filter left after a chip is
 * closed.
 */
public final class CorpCardStatementsFragmentFilterChangedListener implements CorpCardStatementsAdapter.OnFilterChangedListener {
    public final CorpCardStatementsFragment fragment;

    public CorpCardStatementsFragmentFilterChangedListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterChanged(CorpCardStatementsFilter filter) {
        fragment.onFilter(filter);
    }
}
