package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class WarningDialogFragmentCancelClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment f$0;

    public WarningDialogFragmentCancelClickListener(WarningDialogFragment warningDialogFragment) {
        this.f$0 = warningDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Closes the dialog without any fragment result, so the parent hears nothing about this
        // button.
        this.f$0.dismiss();
    }
}
