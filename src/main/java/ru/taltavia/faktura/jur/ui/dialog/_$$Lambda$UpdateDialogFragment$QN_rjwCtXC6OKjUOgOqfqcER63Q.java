package ru.taltavia.faktura.jur.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class _$$Lambda$UpdateDialogFragment$QN_rjwCtXC6OKjUOgOqfqcER63Q implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment f$0;

    public _$$Lambda$UpdateDialogFragment$QN_rjwCtXC6OKjUOgOqfqcER63Q(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The bundle is empty: the parent reacts to the "UPDATE_COMPLETE" key alone. The result is
        // sent before the dialog is dismissed.
        this.f$0.getParentFragmentManager().setFragmentResult("UPDATE_COMPLETE", Bundle.EMPTY);
        this.f$0.dismiss();
    }
}
