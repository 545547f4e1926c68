package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class WarningDialogFragmentViewClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment f$0;

    public WarningDialogFragmentViewClickListener(WarningDialogFragment warningDialogFragment) {
        this.f$0 = warningDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("warningDialogButtonClicked", WarningDialogFragment.Button.VIEW.name());
        // getArguments() must be set, or this call throws. A missing "uri_button" puts null under
        // "uri".
        bundle.putString("uri", this.f$0.getArguments().getString("uri_button"));
        this.f$0.getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
        this.f$0.dismiss();
    }
}
