package ru.taltavia.faktura.jur.ui.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class UpdateDialogFragmentStatusResultListener implements FragmentResultListener {
    public final UpdateDialogFragment f$0;

    public UpdateDialogFragmentStatusResultListener(UpdateDialogFragment updateDialogFragment) {
        this.f$0 = updateDialogFragment;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        UpdateDialogFragment fragment = this.f$0;
        // The cast assumes getDialog() is a ProgressDialog. When there is no dialog, the status is
        // dropped.
        ProgressDialog dialog = (ProgressDialog) fragment.getDialog();
        if (dialog != null) {
            // Reflect the reported update status in the progress dialog
            int status = bundle.getInt("UPDATE_STATUS");
            // Status 1 spins with no scale, 2 shows progress, 4 to 6 close the dialog, 11 marks it
            // ready, and any other status is ignored.
            switch (status) {
                case 1:
                    dialog.setIndeterminate(true);
                    dialog.setMessage(fragment.getString(R.string.progress));
                    break;
                case 2:
                    dialog.setIndeterminate(false);
                    dialog.setMessage(fragment.getString(R.string.progress));
                    // Both longs are narrowed to int. A value of 2147483648 would wrap to
                    // -2147483648.
                    dialog.setMax((int) bundle.getLong("DOWNLOAD_MAX"));
                    dialog.setProgress((int) bundle.getLong("DOWNLOAD_PROGRESS"));
                    break;
                case 4:
                case 5:
                case 6:
                    fragment.dismiss();
                    break;
                case 11:
                    dialog.setMessage(fragment.getString(R.string.update_ready));
                    // This reveals the positive button that the show listener hid. Setting max and
                    // progress both to 100 fills the bar whatever the earlier scale was.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    dialog.setMax(100);
                    dialog.setProgress(100);
                    break;
                default:
                    break;
            }
        }
    }
}
