/*
 * Back button handler for the corporate cards list: the click goes to the host activity's
 * onBackPressed and is ignored when no activity is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorporateCardsFragmentBackClickListener implements View.OnClickListener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentBackClickListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
