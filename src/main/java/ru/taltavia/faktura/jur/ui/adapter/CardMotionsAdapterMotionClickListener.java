package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CardMotionPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardMotionsFragmentMotionClickListener;

/**
 * Opens the detail popup for the card motion captured when the row was bound.
 */
public final class CardMotionsAdapterMotionClickListener implements View.OnClickListener {
    public final CardMotionsAdapter f$0;
    public final CardMotion f$1;

    public CardMotionsAdapterMotionClickListener(CardMotionsAdapter cardMotionsAdapter, CardMotion cardMotion) {
        this.f$0 = cardMotionsAdapter;
        this.f$1 = cardMotion;
    }

    @Override
    public final void onClick(View view) {
        CardMotionsAdapter cardMotionsAdapter = this.f$0;
        CardMotion cardMotion = this.f$1;
        // The adapter's listener must be this concrete class, or the cast fails.
        BaseFragment baseFragment = ((CorpCardMotionsFragmentMotionClickListener) cardMotionsAdapter.listener).f$0;
        CardMotionPopupFragment popupFragment = new CardMotionPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/card/motions", cardMotion);
        popupFragment.setArguments(bundle);
        // Page name tag for the card motion popup, with no extra value.
        popupFragment.setPageNameExtra("corp-card-motion-page", null);
        baseFragment.popupClick(popupFragment);
    }
}
