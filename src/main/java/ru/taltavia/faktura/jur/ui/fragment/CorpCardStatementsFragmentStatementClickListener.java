package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Item click listener of CorpCardStatementsFragment: opens the popup of the clicked statement.
 */
public final class CorpCardStatementsFragmentStatementClickListener implements CorpCardStatementsAdapter.ItemClickListener {
    public final CorpCardStatementsFragment f$0;

    public CorpCardStatementsFragmentStatementClickListener(CorpCardStatementsFragment fragment) {
        this.f$0 = fragment;
    }

    @Override
    public void onDocumentOpen(CorpCardStatement statement) {
        f$0.onDocumentOpen(statement);
    }
}
