/*
 * Runs when the update dialog appears. It hides the positive button and subscribes the fragment to
 * UPDATE_STATUS results. UpdateDialogFragmentStatusResultListener turns those results into
 * progress changes, and on DOWNLOADED it shows the button again.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class UpdateDialogFragmentShowListener implements DialogInterface.OnShowListener {
    public final UpdateDialogFragment fragment;

    public UpdateDialogFragmentShowListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button stays hidden until the update is ready
        if (dialogInterface instanceof AlertDialog) {
            ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
        // The fragment is the lifecycle owner, so the listener is dropped when the fragment is
        // destroyed. A later registration under the same key replaces this one.
        this.fragment.getParentFragmentManager()
                .setFragmentResultListener("UPDATE_STATUS", this.fragment,
                new UpdateDialogFragmentStatusResultListener(this.fragment));
    }
}
