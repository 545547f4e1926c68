/*
 * Steps through the corporate card tips of one account page. Each onNext shows the next step on
 * the same page until the last step, which ends the tips. onDismiss removes that page's focus
 * overlays from the fragment's frame.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.dialog.TipView;
import ru.taltavia.faktura.jur.ui.view.FocusView;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Corporate card tip listener of one account page. TipView's callbacks cast to this class and
 * read its adapter and page position.
 */
public final class MainPageFragmentCorpCardTipListener implements TipView.NextListener {
    public final MainPageFragment.AccountsPagerAdapter adapter;
    public final int accountPosition;

    public MainPageFragmentCorpCardTipListener(MainPageFragment.AccountsPagerAdapter adapter, int accountPosition) {
        this.adapter = adapter;
        this.accountPosition = accountPosition;
    }

    @Override
    public void onNext(int step, boolean isLast) {
        final MainPageFragment fragment = adapter.fragment;
        if (isLast) {
            // The step is reset to -1, and corp_cards_tips_key is set to false; apply writes the
            // preference asynchronously.
            fragment.corpCardTipStep = -1;
            FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", false).apply();
        } else {
            // The next step is shown on the same page position this listener was built for.
            fragment.showTips(accountPosition, step + 1);
        }
    }

    @Override
    public void onDismiss() {
        final MainPageFragment fragment = adapter.fragment;
        // focusViews is indexed by page position, and each overlay of that page is removed from
        // frame.
        for (FocusView focusView : fragment.focusViews.get(accountPosition)) {
            fragment.frame.removeView(focusView);
        }
    }
}
