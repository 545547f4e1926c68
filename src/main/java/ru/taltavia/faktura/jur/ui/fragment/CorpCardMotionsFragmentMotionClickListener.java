/*
 * Opens the detail popup for a clicked card motion. The motion goes into a
 * CardMotionPopupFragment's arguments under "json/card/motions", a page name is set on the popup,
 * and the owning fragment's popupClick shows it.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;

/**
 * Motion click listener of CorpCardMotionsFragment: opens the detail popup of the clicked motion.
 */
public final class CorpCardMotionsFragmentMotionClickListener implements CardMotionsAdapter.Listener {
    /**
     * Held so that each click reaches popupClick of the screen that built this listener.
     */
    public final CorpCardMotionsFragment fragment;

    public CorpCardMotionsFragmentMotionClickListener(CorpCardMotionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMotionClick(CardMotion motion) {
        CardMotionPopupFragment popupFragment = new CardMotionPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/card/motions", motion);
        popupFragment.setArguments(bundle);
        popupFragment.setPageNameExtra("corp-card-motion-page", null);
        fragment.popupClick(popupFragment);
    }
}
