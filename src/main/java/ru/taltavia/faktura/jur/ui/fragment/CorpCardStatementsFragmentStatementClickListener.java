/*
 * Forwards an adapter row click to the fragment's onDocumentOpen, which opens the statement popup
 * together with the statement's account.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Item click listener of CorpCardStatementsFragment: opens the popup of the clicked statement.
 */
public final class CorpCardStatementsFragmentStatementClickListener implements CorpCardStatementsAdapter.ItemClickListener {
    /**
     * Held so that each row click reaches the fragment that created the adapter.
     */
    public final CorpCardStatementsFragment fragment;

    public CorpCardStatementsFragmentStatementClickListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDocumentOpen(CorpCardStatement statement) {
        fragment.onDocumentOpen(statement);
    }
}
