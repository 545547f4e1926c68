package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class UpdateDialogFragmentShowListener implements DialogInterface.OnShowListener {
    public final UpdateDialogFragment f$0;

    public UpdateDialogFragmentShowListener(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button stays hidden until the update is ready
        if (dialogInterface instanceof AlertDialog) {
            ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
        // The status listener is registered only once the dialog shows. It is tied to this
        // fragment's lifecycle, so results stop arriving after the fragment is destroyed.
        this.f$0.getParentFragmentManager()
                .setFragmentResultListener("UPDATE_STATUS", this.f$0,
                new UpdateDialogFragmentStatusResultListener(this.f$0));
    }
}
