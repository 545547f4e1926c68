/*
 * Click handler that creates the card motions fragment and passes it the card and account as
 * arguments. It then hands the fragment to the popup fragment's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorporateCard;

/**
 * Opens the motions screen of the card.
 */
public final class CorpCardPopupOpenMotionsClickListener implements View.OnClickListener {

    public final CorpCardPopupFragment fragment;

    public final CorporateCard card;

    public final Account account;


    public CorpCardPopupOpenMotionsClickListener(CorpCardPopupFragment fragment, CorporateCard card,
        Account account) {
        this.fragment = fragment;
        this.card = card;
        this.account = account;
    }

    @Override
    public final void onClick(View v) {
        CorpCardMotionsFragment motionsFragment = new CorpCardMotionsFragment();
        Bundle bundle = new Bundle();
        // Card and account travel as Parcelables in the arguments Bundle, which Android restores
        // along with the fragment; these keys must match the ones used to read them back.
        bundle.putParcelable("json/card/list", this.card);
        bundle.putParcelable("json/getAccounts", this.account);
        motionsFragment.setArguments(bundle);
        // The page name is set before the fragment is handed to innerClick; the second argument is
        // null.
        motionsFragment.setPageNameExtra("corp-card-motions-page", null);
        fragment.innerClick(motionsFragment);
    }
}
