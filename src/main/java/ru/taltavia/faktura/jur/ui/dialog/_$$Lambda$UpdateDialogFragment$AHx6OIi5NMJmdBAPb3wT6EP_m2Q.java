package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class _$$Lambda$UpdateDialogFragment$AHx6OIi5NMJmdBAPb3wT6EP_m2Q implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment f$0;

    public _$$Lambda$UpdateDialogFragment$AHx6OIi5NMJmdBAPb3wT6EP_m2Q(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses without setting any fragment result, so the parent receives no
        // "UPDATE_COMPLETE".
        this.f$0.dismiss();
    }
}
