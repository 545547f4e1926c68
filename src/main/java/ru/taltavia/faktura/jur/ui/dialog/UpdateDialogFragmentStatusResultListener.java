/*
 * Drives the update's progress dialog from UPDATE_STATUS results. The bundle holds an
 * InstallStatus code under UPDATE_STATUS. While downloading, it also holds long counts under
 * DOWNLOAD_MAX and DOWNLOAD_PROGRESS. UpdateDialogFragmentShowListener registers this listener
 * each time the dialog is shown.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

import com.google.android.play.core.install.model.InstallStatus;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class UpdateDialogFragmentStatusResultListener implements FragmentResultListener {
    public final UpdateDialogFragment fragment;

    public UpdateDialogFragmentStatusResultListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // The cast requires the fragment's dialog to be a ProgressDialog. When the fragment has no
        // dialog, the result is ignored.
        ProgressDialog dialog = (ProgressDialog) fragment.getDialog();
        if (dialog != null) {
            // Reflect the reported update status in the progress dialog
            int status = bundle.getInt("UPDATE_STATUS");
            // PENDING spins with no scale, DOWNLOADING shows progress, INSTALLED, FAILED and CANCELED
            // close the dialog, DOWNLOADED marks it ready, and any other status is ignored.
            switch (status) {
                case InstallStatus.PENDING:
                    dialog.setIndeterminate(true);
                    dialog.setMessage(fragment.getString(R.string.progress));
                    break;
                case InstallStatus.DOWNLOADING:
                    dialog.setIndeterminate(false);
                    dialog.setMessage(fragment.getString(R.string.progress));
                    // Both longs are narrowed to int, so values past Integer.MAX_VALUE wrap
                    // around. For example, 3000000000 becomes -1294967296.
                    dialog.setMax((int) bundle.getLong("DOWNLOAD_MAX"));
                    dialog.setProgress((int) bundle.getLong("DOWNLOAD_PROGRESS"));
                    break;
                case InstallStatus.INSTALLED:
                case InstallStatus.FAILED:
                case InstallStatus.CANCELED:
                    fragment.dismiss();
                    break;
                case InstallStatus.DOWNLOADED:
                    dialog.setMessage(fragment.getString(R.string.update_ready));
                    // Undoes the hiding done in UpdateDialogFragmentShowListener, so the user can
                    // now start the install.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    // Setting max and progress both to 100 fills the bar, whatever scale the
                    // download reported.
                    dialog.setMax(100);
                    dialog.setProgress(100);
                    break;
                default:
                    break;
            }
        }
    }
}
