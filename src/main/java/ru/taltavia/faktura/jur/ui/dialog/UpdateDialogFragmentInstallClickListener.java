/*
 * When the install button is tapped, posts an empty UPDATE_COMPLETE result to the parent fragment
 * manager and then closes the update dialog.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class UpdateDialogFragmentInstallClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment fragment;

    public UpdateDialogFragmentInstallClickListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.getParentFragmentManager().setFragmentResult("UPDATE_COMPLETE", Bundle.EMPTY);
        this.fragment.dismiss();
    }
}
