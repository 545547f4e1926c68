package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;

public final class _$$Lambda$RevokeDialog$t18HjLnZHRRQDeW7y8SOhLfnn74 implements DialogInterface.OnClickListener {
    /**
     * It captures nothing, so one shared instance serves every dialog, and the click only closes
     * the dialog.
     */
    public static final _$$Lambda$RevokeDialog$t18HjLnZHRRQDeW7y8SOhLfnn74 INSTANCE = new _$$Lambda$RevokeDialog$t18HjLnZHRRQDeW7y8SOhLfnn74();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
