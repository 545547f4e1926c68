/*
 * Click handler that opens a send-motions fragment for the motion held by one card motion, through
 * the owner's innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.model.CardMotion;

public final class CardMotionPopupFragmentMotionClickListener implements View.OnClickListener {
    public final CardMotionPopupFragment owner;
    public final CardMotion cardMotion;

    public CardMotionPopupFragmentMotionClickListener(CardMotionPopupFragment owner, CardMotion cardMotion) {
        this.owner = owner;
        this.cardMotion = cardMotion;
    }

    @Override
    public final void onClick(View v) {
        // The card motion is fixed at construction, so each item needs its own listener instance.
        owner.innerClick(SendMotionsFragment.newInstance(cardMotion.motion));
    }
}
