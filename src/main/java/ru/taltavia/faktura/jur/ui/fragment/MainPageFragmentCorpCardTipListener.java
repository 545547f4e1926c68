package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.dialog.TipView;
import ru.taltavia.faktura.jur.ui.view.FocusView;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Corporate card tip listener of one account page. TipView's callbacks cast to this class and
 * read its adapter and page position.
 */
public final class MainPageFragmentCorpCardTipListener implements TipView.NextListener {
    public final MainPageFragment.AccountsPagerAdapter this$1;
    public final int val$accountPosition;

    public MainPageFragmentCorpCardTipListener(MainPageFragment.AccountsPagerAdapter adapter, int accountPosition) {
        this.this$1 = adapter;
        this.val$accountPosition = accountPosition;
    }

    @Override
    public void onNext(int step, boolean isLast) {
        final MainPageFragment fragment = this$1.this$0;
        if (isLast) {
            fragment.corpCardTipStep = -1;
            FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", false).apply();
        } else {
            fragment.showTips(val$accountPosition, step + 1);
        }
    }

    @Override
    public void onDismiss() {
        final MainPageFragment fragment = this$1.this$0;
        for (FocusView focusView : fragment.focusViews.get(val$accountPosition)) {
            fragment.frame.removeView(focusView);
        }
    }
}
