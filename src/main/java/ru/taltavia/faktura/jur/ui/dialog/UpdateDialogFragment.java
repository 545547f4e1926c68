/*
 * Shows a non-cancelable horizontal progress dialog for an app update, kept as a single instance
 * under the "update_dialog" tag. showDialog adds the fragment synchronously, and only when no
 * fragment with that tag exists. onCreateDialog builds the ProgressDialog and hands its buttons
 * and show event to separate listener classes.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Five days in milliseconds: 5 × 86,400,000 = 432,000,000.
     */
    public static final long START_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(5);

    public static void showDialog(FragmentManager fragmentManager) {
        final UpdateDialogFragment fragment = (UpdateDialogFragment) fragmentManager.findFragmentByTag("update_dialog");
        // Skipping an existing tagged fragment stops repeated calls from stacking dialogs. The
        // commitNow call makes the new fragment findable by tag before returning, and the
        // state-loss variant still works after the activity has saved its state.
        if (null == fragment) {
            final UpdateDialogFragment loading = new UpdateDialogFragment();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Container id 0 places the fragment in no layout view; the dialog appears in its own
            // window.
            transaction.add(0, loading, "update_dialog");
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside do not dismiss the dialog; its buttons are the way to
        // close it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setMessage(getString(R.string.progress));
        // A null format removes the current/max count text shown next to the bar.
        dialog.setProgressNumberFormat(null);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.close),
                new UpdateDialogFragmentCloseClickListener(this));
        // "install" asks the activity (result "UPDATE_COMPLETE") to complete the update
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.update_install),
                new UpdateDialogFragmentInstallClickListener(this));

        // Set once shown, so the bar animates without a known progress value; from then on the
        // dialog follows the "UPDATE_STATUS" results and shows "install" once the update is ready.
        dialog.setOnShowListener(shownDialog -> {
            dialog.setIndeterminate(true);
            new UpdateDialogFragmentShowListener(this).onShow(shownDialog);
        });
        return dialog;
    }

}
