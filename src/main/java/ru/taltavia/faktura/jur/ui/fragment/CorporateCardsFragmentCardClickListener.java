/*
 * Finds the account of a clicked corporate card among the fragment's accounts. It then opens
 * CorpCardPopupFragment with the card and that account, using the same argument keys as
 * CorpCardStatementListPopupFragment.newInstance.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;

/**
 * Card click listener of CorporateCardsFragment: opens the card popup together with the account
 * the card belongs to (null when that account is not loaded).
 */
public final class CorporateCardsFragmentCardClickListener implements CorporateCardsAdapter.Listener {
    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentCardClickListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpenCardDetails(CorporateCard card) {
        Account cardAccount = null;
        // accounts is read at click time, so a list loaded later is used. A null list, or no
        // match, leaves cardAccount null.
        if (fragment.accounts != null) {
            for (Account account : fragment.accounts) {
                // Null entries are skipped, and the first account whose persistentId equals the
                // card's accountId is chosen.
                if (account != null && account.persistentId == card.accountId) {
                    cardAccount = account;
                    break;
                }
            }
        }
        CorpCardPopupFragment popupFragment = new CorpCardPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/card/list", card);
        bundle.putParcelable("json/getAccounts", cardAccount);
        popupFragment.setArguments(bundle);
        popupFragment.setPageNameExtra("corp-card-detail-page", null);
        fragment.popupClick(popupFragment);
    }
}
