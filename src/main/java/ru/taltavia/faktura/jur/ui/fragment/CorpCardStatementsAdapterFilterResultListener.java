/*
 * Holds the statements fragment for the adapter's filter-result callback; the class declares only
 * this field and its constructor.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

public final class CorpCardStatementsAdapterFilterResultListener implements CorpCardStatementsAdapter.FilterResultListener {

    public final CorpCardStatementsFragment fragment;

    public CorpCardStatementsAdapterFilterResultListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

}
