package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public final class RevokeDialogRevokeClickListener implements DialogInterface.OnClickListener {
    public final RevokeDialog f$0;
    public final EditText f$1;

    public RevokeDialogRevokeClickListener(RevokeDialog revokeDialog, EditText editText) {
        this.f$0 = revokeDialog;
        this.f$1 = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Pass the entered revoke reason to the parent fragment
        Bundle bundle = new Bundle();
        // The text is read at click time, so the reason is whatever the field holds then; an empty
        // field yields an empty string, not null.
        bundle.putString("revokeReason", this.f$1.getText().toString());
        this.f$0.getParentFragmentManager().setFragmentResult("revoke", bundle);
    }
}
