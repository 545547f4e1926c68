/*
 * Cancel only closes the warning dialog. It posts no warningDialogButtonClicked result, so the
 * parent receives nothing.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class WarningDialogFragmentCancelClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment fragment;

    public WarningDialogFragmentCancelClickListener(WarningDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.dismiss();
    }
}
