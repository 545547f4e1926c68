/*
 * Dismisses the UpdateDialogFragment when its close button is tapped; the button index in which is
 * not checked.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class UpdateDialogFragmentCloseClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment fragment;

    public UpdateDialogFragmentCloseClickListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.dismiss();
    }
}
