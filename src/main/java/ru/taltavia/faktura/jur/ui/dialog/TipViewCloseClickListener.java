package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class TipViewCloseClickListener implements View.OnClickListener {
    public final TipView f$0;

    public TipViewCloseClickListener(TipView tipView) {
        this.f$0 = tipView;
    }

    @Override
    public final void onClick(View view) {
        // This only closes the popup. Unlike the other tip button, no next step follows.
        this.f$0.tipWindow.dismiss();
    }
}
