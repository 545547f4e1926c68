package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;

/**
 * Binds the motions adapter's listener type to the fragment held here; a click opens the motion
 * popup.
 */
public final class CorpCardMotionsAdapterListener implements CardMotionsAdapter.Listener {

    public final CorpCardMotionsFragment fragment;

    public CorpCardMotionsAdapterListener(CorpCardMotionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMotionClick(CardMotion motion) {
        new CorpCardMotionsFragmentMotionClickListener(fragment).onMotionClick(motion);
    }
}
