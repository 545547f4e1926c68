/*
 * Opens the detail popup of a corporate card when its row is tapped. The card's account is found
 * by a linear scan of the adapter's accounts. Card and account then go into the arguments of a
 * CorpCardPopupFragment, which the hosting fragment shows through popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.Persistent;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragmentCardClickListener;

public final class CorporateCardsAdapterCardClickListener implements View.OnClickListener {
    public final CorporateCardsAdapter adapter;
    public final CorporateCard card;

    public CorporateCardsAdapterCardClickListener(CorporateCardsAdapter adapter, CorporateCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        CorporateCardsAdapter.Listener listener = adapter.listener;
        // Account the card belongs to, or null if it is not loaded
        Persistent cardAccount = null;
        // With no accounts loaded, the scan is skipped and a null account is put into the bundle.
        if (adapter.accounts != null) {
            for (int i = 0; i < adapter.accounts.size(); i++) {
                // valueAt(i) visits entries by index, with i from 0 to size-1. Null entries are
                // skipped, and the first account whose id equals card.accountId wins.
                Persistent account = adapter.accounts.valueAt(i);
                if (account != null && account.id == card.accountId) {
                    cardAccount = account;
                    break;
                }
            }
        }
        // The adapter's listener must be a CorporateCardsFragmentCardClickListener; any other
        // listener type throws ClassCastException.
        BaseFragment baseFragment = ((CorporateCardsFragmentCardClickListener) listener).fragment;
        CorpCardPopupFragment popupFragment = new CorpCardPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/card/list", card);
        bundle.putParcelable("json/getAccounts", cardAccount);
        popupFragment.setArguments(bundle);
        popupFragment.setPageNameExtra("corp-card-detail-page", null);
        baseFragment.popupClick(popupFragment);
    }
}
