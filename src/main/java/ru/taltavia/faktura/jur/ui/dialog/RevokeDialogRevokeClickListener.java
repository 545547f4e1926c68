/*
 * Sends the text typed into the reason field to the parent fragment manager as the "revoke"
 * fragment result, stored under "revokeReason".
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public final class RevokeDialogRevokeClickListener implements DialogInterface.OnClickListener {
    public final RevokeDialog dialog;
    public final EditText reason;

    public RevokeDialogRevokeClickListener(RevokeDialog dialog, EditText reason) {
        this.dialog = dialog;
        this.reason = reason;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Pass the entered revoke reason to the parent fragment
        Bundle bundle = new Bundle();
        // The text is read at click time, so an empty field sends an empty string.
        bundle.putString("revokeReason", this.reason.getText().toString());
        this.dialog.getParentFragmentManager().setFragmentResult("revoke", bundle);
    }
}
