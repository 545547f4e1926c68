package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class WarningDialogFragmentNextClickListener implements DialogInterface.OnClickListener {
    public final WarningDialogFragment f$0;

    public WarningDialogFragmentNextClickListener(WarningDialogFragment warningDialogFragment) {
        this.f$0 = warningDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        // NEXT carries no extra data. The parent reads the button name under the same key that
        // names the result.
        bundle.putString("warningDialogButtonClicked", WarningDialogFragment.Button.NEXT.name());
        // DataDroidFragment reads the confirmation as "positive".
        bundle.putBoolean("positive", true);
        this.f$0.getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
        this.f$0.dismiss();
    }
}
