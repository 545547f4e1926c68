/*
 * Stateless cancel handler shared through INSTANCE; it only dismisses the dialog whose button was
 * pressed.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class RevokeDialogCancelClickListener implements DialogInterface.OnClickListener {
    public static final RevokeDialogCancelClickListener INSTANCE = new RevokeDialogCancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
