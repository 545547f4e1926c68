package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.MainPageFragmentCorpCardTipListener;

public final class TipViewNextClickListener implements View.OnClickListener {
    public final TipView f$0;
    public final boolean f$1;

    public TipViewNextClickListener(TipView tipView, boolean z) {
        this.f$0 = tipView;
        this.f$1 = z;
    }

    @Override
    public final void onClick(View view) {
        TipView tipView = this.f$0;
        // The popup is dismissed in both cases. When f$1 is true, the tips end here with no next
        // step.
        tipView.tipWindow.dismiss();
        // Show the next tip step
        if (!this.f$1) {
            int nextStep = tipView.stepNumber + 1;
            // The cast assumes the listener is MainPageFragmentCorpCardTipListener; any other
            // listener type throws ClassCastException.
            MainPageFragmentCorpCardTipListener listener = (MainPageFragmentCorpCardTipListener) tipView.listener;
            listener.this$1.this$0.showTips(listener.val$accountPosition, nextStep);
        }
    }
}
