/*
 * When a corporate-card tip popup is dismissed, turns the tips off in preferences and removes the
 * current step's highlight from the main page frame.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.widget.PopupWindow;

import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragmentCorpCardTipListener;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class TipViewCorpCardTipsDismissListener implements PopupWindow.OnDismissListener {
    public final TipView.NextListener nextListener;

    public TipViewCorpCardTipsDismissListener(TipView.NextListener nextListener) {
        this.nextListener = nextListener;
    }

    @Override
    public final void onDismiss() {
        // The cast assumes nextListener is MainPageFragmentCorpCardTipListener.
        MainPageFragmentCorpCardTipListener listener = (MainPageFragmentCorpCardTipListener) this.nextListener;
        // Don't show the corporate card tips again and drop the current highlight
        FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", false).apply();
        MainPageFragment mainPageFragment = listener.adapter.fragment;
        // focusViews is indexed by account position, then by step minus one, so step 1 removes the
        // first highlight. corpCardTipStep must still hold the current step here.
        mainPageFragment.frame.removeView(mainPageFragment.focusViews.get(listener.accountPosition).get(mainPageFragment.corpCardTipStep - 1));
        // Resetting to -1 leaves no step current, so it must come after the removal above.
        mainPageFragment.corpCardTipStep = -1;
    }
}
