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

/**
 * Opens the popup for the statement at the captured position, together with its account.
 */
public final class CorpCardStatementsAdapterStatementClickListener implements View.OnClickListener {
    public final CorpCardStatementsAdapter f$0;
    public final int f$1;

    public CorpCardStatementsAdapterStatementClickListener(CorpCardStatementsAdapter corpCardStatementsAdapter, int i) {
        this.f$0 = corpCardStatementsAdapter;
        this.f$1 = i;
    }

    @Override
    public final void onClick(View view) {
        CorpCardStatementsAdapter corpCardStatementsAdapter = this.f$0;
        CorpCardStatementsAdapter.ItemClickListener itemClickListener = corpCardStatementsAdapter.itemClickListener;
        // f$1 is the position captured when the handler was created, so statements must still hold
        // an item there at click time.
        CorpCardStatement statement = corpCardStatementsAdapter.statements.get(this.f$1);
        // The cast requires the adapter's itemClickListener to be this concrete class.
        CorpCardStatementsFragment statementsFragment = ((CorpCardStatementsFragmentStatementClickListener) itemClickListener).f$0;
        Account account = AppUtils.getAccountById(statementsFragment.accounts, statement.accountId);
        CorpCardStatementPopupFragment popupFragment = new CorpCardStatementPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("statement_key", statement);
        // Both the statement and the account it refers to go to the popup.
        bundle.putParcelable("json/getAccount", account);
        popupFragment.setArguments(bundle);
        statementsFragment.popupClick(popupFragment);
    }
}
