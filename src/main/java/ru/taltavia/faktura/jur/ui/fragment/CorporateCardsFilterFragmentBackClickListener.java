/*
 * Back button handler for the card filter screen: a click forwards to the host activity's
 * onBackPressed and does nothing while the fragment has no activity attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorporateCardsFilterFragmentBackClickListener implements View.OnClickListener {

    public final CorporateCardsFilterFragment fragment;

    public CorporateCardsFilterFragmentBackClickListener(CorporateCardsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
