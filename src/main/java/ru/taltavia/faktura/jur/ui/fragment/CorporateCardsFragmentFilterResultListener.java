/*
 * Receives the filter screen's result and passes the CorpCardsFilter stored under
 * corp_cards_filter_key to the list fragment's onFilter. getParcelable gives null when that key is
 * missing, so onFilter then receives null.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.CorpCardsFilter;

public final class CorporateCardsFragmentFilterResultListener implements FragmentResultListener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentFilterResultListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        fragment.onFilter((CorpCardsFilter) result.getParcelable("corp_cards_filter_key"));
    }
}
