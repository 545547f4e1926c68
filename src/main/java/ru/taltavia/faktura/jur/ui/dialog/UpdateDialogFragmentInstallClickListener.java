package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class UpdateDialogFragmentInstallClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment f$0;

    public UpdateDialogFragmentInstallClickListener(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The bundle is empty: the parent reacts to the "UPDATE_COMPLETE" key alone. The result is
        // sent before the dialog is dismissed.
        this.f$0.getParentFragmentManager().setFragmentResult("UPDATE_COMPLETE", Bundle.EMPTY);
        this.f$0.dismiss();
    }
}
