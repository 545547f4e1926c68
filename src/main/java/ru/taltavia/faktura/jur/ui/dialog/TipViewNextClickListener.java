package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.MainPageFragmentCorpCardTipListener;

public final class TipViewNextClickListener implements View.OnClickListener {
    public final TipView tipView;
    public final boolean isLast;

    public TipViewNextClickListener(TipView tipView, boolean isLast) {
        this.tipView = tipView;
        this.isLast = isLast;
    }

    @Override
    public final void onClick(View view) {
        // The popup is dismissed in both cases. When isLast is true, the tips end here with no next
        // step.
        tipView.tipWindow.dismiss();
        // Show the next tip step
        if (!this.isLast) {
            int nextStep = tipView.stepNumber + 1;
            // The cast assumes the listener is MainPageFragmentCorpCardTipListener; any other
            // listener type throws ClassCastException.
            MainPageFragmentCorpCardTipListener listener = (MainPageFragmentCorpCardTipListener) tipView.listener;
            listener.adapter.fragment.showTips(listener.accountPosition, nextStep);
        }
    }
}
