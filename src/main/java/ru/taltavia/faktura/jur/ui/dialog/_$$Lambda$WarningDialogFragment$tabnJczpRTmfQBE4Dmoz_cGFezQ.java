package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class _$$Lambda$WarningDialogFragment$tabnJczpRTmfQBE4Dmoz_cGFezQ implements DialogInterface.OnClickListener {
    public final WarningDialogFragment f$0;

    public _$$Lambda$WarningDialogFragment$tabnJczpRTmfQBE4Dmoz_cGFezQ(WarningDialogFragment warningDialogFragment) {
        this.f$0 = warningDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Closes the dialog without any fragment result, so the parent hears nothing about this
        // button.
        this.f$0.dismiss();
    }
}
