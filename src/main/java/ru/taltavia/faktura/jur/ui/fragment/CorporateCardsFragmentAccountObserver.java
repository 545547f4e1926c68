/*
 * Receives a balance update for one account, stores it in the adapter's balance map under that
 * account's persistentId and redraws each list row showing that account.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;

public final class CorporateCardsFragmentAccountObserver implements Observer {

    public final CorporateCardsFragment fragment;
    public final Account account;

    public CorporateCardsFragmentAccountObserver(CorporateCardsFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void onChanged(Object object) {
        // The cast throws ClassCastException if the observed value is not a String.
        String balance = (String) object;
        CorporateCardsAdapter adapter = fragment.adapter;
        long accountId = account.persistentId;
        adapter.balanceMap.put(accountId, balance);
        // Refresh every item bound to this account
        for (int i = 0; i < adapter.accounts.size(); i++) {
            Account item = adapter.accounts.valueAt(i);
            if (item != null && item.persistentId == accountId) {
                // Keys of adapter.accounts serve as row positions; with entries 0 and 3 holding
                // persistentId 5 and entry 4 holding 7, an update for 5 redraws rows 0 and 3 only.
                adapter.notifyItemChanged(adapter.accounts.keyAt(i));
            }
        }
    }
}
