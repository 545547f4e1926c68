/*
 * Updates the empty-state view after the adapter filters the card list.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;

public final class CorporateCardsFragmentFilterResultCallback implements CorporateCardsAdapter.FilterResultListener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentFilterResultCallback(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    public final void isEmptyResult(boolean empty) {
        if (empty) {
            // An empty result shows the nothing-found message. Either way the content view is
            // shown afterwards, so the list area stays visible with or without matches.
            fragment.viewState.setEmptyShow(R.string.filter_nothing_found);
        } else {
            fragment.viewState.emptyHide();
        }
        fragment.viewState.contentShow();
    }
}
