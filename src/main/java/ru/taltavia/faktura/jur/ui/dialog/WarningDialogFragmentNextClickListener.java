/*
 * The next button posts a warningDialogButtonClicked result to the parent fragment manager and
 * then closes the dialog. The result carries the NEXT button name and a positive flag.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class WarningDialogFragmentNextClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment fragment;

    public WarningDialogFragmentNextClickListener(WarningDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = new Bundle();
        // The same string serves as both the bundle key here and the request key below.
        bundle.putString("warningDialogButtonClicked", WarningDialogFragment.Button.NEXT.name());
        // DataDroidFragment reads the confirmation as "positive".
        bundle.putBoolean("positive", true);
        this.fragment.getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
        this.fragment.dismiss();
    }
}
