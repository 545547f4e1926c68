package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;

/**
 * Carries the fragment reference for the adapter; a card click opens the card popup.
 */
public final class CorporateCardsFragmentAdapterListener implements CorporateCardsAdapter.Listener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentAdapterListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpenCardDetails(CorporateCard card) {
        new CorporateCardsFragmentCardClickListener(fragment).onOpenCardDetails(card);
    }
}
