/*
 * Takes the result of an app-update query and republishes its install status and download progress
 * as a fragment result under "UPDATE_STATUS", using the same bundle keys as InstallStateListener
 * so one receiver can handle both sources; when the update is already downloaded it also opens the
 * update dialog.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

import ru.taltavia.faktura.jur.ui.dialog.UpdateDialogFragment;

public final class AppUpdateInfoSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity mainActivity;

    public AppUpdateInfoSuccessListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
        int installStatus = info.installStatus();
        long bytesDownloaded = info.bytesDownloaded();
        long totalBytesToDownload = info.totalBytesToDownload();
        Bundle bundle = new Bundle();
        bundle.putInt("UPDATE_STATUS", installStatus);
        bundle.putLong("DOWNLOAD_PROGRESS", bytesDownloaded);
        bundle.putLong("DOWNLOAD_MAX", totalBytesToDownload);
        // A listener registered for "UPDATE_STATUS" on the activity's fragment manager gets this
        // bundle; if none is active yet, the fragment manager keeps the latest result for that key
        // until one registers.
        supportFragmentManager.setFragmentResult("UPDATE_STATUS", bundle);
        // The result is posted first either way; only DOWNLOADED also opens the update dialog.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            UpdateDialogFragment.showDialog(mainActivity.getSupportFragmentManager());
        }
    }
}
