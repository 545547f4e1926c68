/*
 * Opens the card request form: each click builds a new CorpCardRequestFormFragment, tags it with
 * the page name corp-card-request-form-page and hands it to the list fragment's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorporateCardsFragmentCardRequestClickListener implements View.OnClickListener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentCardRequestClickListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        BaseFragment requestForm = new CorpCardRequestFormFragment();
        requestForm.setPageNameExtra("corp-card-request-form-page", null);
        fragment.innerClick(requestForm);
    }
}
