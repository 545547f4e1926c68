/*
 * Adapter item-click callback that forwards the statement to open to the statements fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

public final class CorpCardStatementsItemClickListener implements CorpCardStatementsAdapter.ItemClickListener {

    public final CorpCardStatementsFragment fragment;


    public CorpCardStatementsItemClickListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDocumentOpen(CorpCardStatement statement) {
        // Only the statement is passed on; how it is opened is left to the fragment's
        // onDocumentOpen.
        fragment.onDocumentOpen(statement);
    }
}
