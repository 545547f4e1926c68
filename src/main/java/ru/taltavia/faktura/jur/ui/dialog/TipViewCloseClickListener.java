/*
 * Closes the tip popup on a tap. tipWindow must be set before this runs, or the call throws
 * NullPointerException.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class TipViewCloseClickListener implements View.OnClickListener {
    public final TipView tipView;

    public TipViewCloseClickListener(TipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public final void onClick(View view) {
        this.tipView.tipWindow.dismiss();
    }
}
