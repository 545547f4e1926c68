/*
 * Reports the View button of a warning dialog, with the link held in the dialog's arguments, to
 * the parent fragment, then closes the dialog.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class WarningDialogFragmentViewClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment fragment;

    public WarningDialogFragmentViewClickListener(WarningDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("warningDialogButtonClicked", WarningDialogFragment.Button.VIEW.name());
        // getArguments() must be set, or this call throws. A missing "uri_button" puts null under
        // "uri".
        bundle.putString("uri", this.fragment.getArguments().getString("uri_button"));
        // The result is sent before dismiss(), under the same key the Next button uses, so the
        // parent tells the buttons apart only by the VIEW name.
        this.fragment.getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
        this.fragment.dismiss();
    }
}
