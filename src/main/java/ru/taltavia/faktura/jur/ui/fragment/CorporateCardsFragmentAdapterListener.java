package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;

/**
 * Overrides nothing; it only carries the fragment reference for the adapter.
 */
public final class CorporateCardsFragmentAdapterListener implements CorporateCardsAdapter.Listener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentAdapterListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }
}
