/*
 * Opens the detail popup for one corporate card motion when its row is tapped. The motion goes
 * into the arguments of a CardMotionPopupFragment, and the owning fragment shows that popup
 * through popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CardMotionPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardMotionsFragmentMotionClickListener;

public final class CardMotionsAdapterMotionClickListener implements View.OnClickListener {
    public final CardMotionsAdapter adapter;
    public final CardMotion motion;

    public CardMotionsAdapterMotionClickListener(CardMotionsAdapter adapter, CardMotion motion) {
        this.adapter = adapter;
        this.motion = motion;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's listener must be a CorpCardMotionsFragmentMotionClickListener, whose
        // fragment field hosts the popup; any other listener type throws ClassCastException.
        BaseFragment baseFragment = ((CorpCardMotionsFragmentMotionClickListener) this.adapter.listener).fragment;
        CardMotionPopupFragment popupFragment = new CardMotionPopupFragment();
        Bundle bundle = new Bundle();
        // The popup has to read the motion back under this same key.
        bundle.putParcelable("json/card/motions", this.motion);
        popupFragment.setArguments(bundle);
        popupFragment.setPageNameExtra("corp-card-motion-page", null);
        baseFragment.popupClick(popupFragment);
    }
}
