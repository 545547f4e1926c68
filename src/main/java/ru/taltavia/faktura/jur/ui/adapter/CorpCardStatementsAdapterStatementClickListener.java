/*
 * Opens the detail popup for the corporate card statement at a fixed list position. The statement
 * is taken from the adapter's statements, and its account is looked up among the hosting
 * fragment's accounts by accountId. Both are passed as arguments to a
 * CorpCardStatementPopupFragment, which the fragment shows through popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragmentStatementClickListener;

public final class CorpCardStatementsAdapterStatementClickListener implements View.OnClickListener {
    public final CorpCardStatementsAdapter adapter;
    public final int position;

    public CorpCardStatementsAdapterStatementClickListener(CorpCardStatementsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        CorpCardStatementsAdapter.ItemClickListener itemClickListener = this.adapter.itemClickListener;
        // position is the one captured when the handler was created, so statements must still hold
        // an item there at click time.
        CorpCardStatement statement = this.adapter.statements.get(this.position);
        // The adapter's itemClickListener must be a
        // CorpCardStatementsFragmentStatementClickListener, whose fragment field supplies both the
        // accounts and the popup host; any other listener type throws ClassCastException.
        CorpCardStatementsFragment statementsFragment = ((CorpCardStatementsFragmentStatementClickListener) itemClickListener).fragment;
        // AppUtils.getAccountById decides what comes back when no account has this id, and that
        // result goes into the bundle as it is.
        Account account = AppUtils.getAccountById(statementsFragment.accounts, statement.accountId);
        CorpCardStatementPopupFragment popupFragment = new CorpCardStatementPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("statement_key", statement);
        bundle.putParcelable("json/getAccount", account);
        popupFragment.setArguments(bundle);
        statementsFragment.popupClick(popupFragment);
    }
}
