package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class UpdateDialogFragmentCloseClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment f$0;

    public UpdateDialogFragmentCloseClickListener(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses without setting any fragment result, so the parent receives no
        // "UPDATE_COMPLETE".
        this.f$0.dismiss();
    }
}
