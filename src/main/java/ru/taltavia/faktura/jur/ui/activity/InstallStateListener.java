/*
 * Forwards each install-state update from the Play update manager as an "UPDATE_STATUS" fragment
 * result, with the same three bundle keys that AppUpdateInfoSuccessListener uses.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.listener.StateUpdatedListener;

public final class InstallStateListener implements StateUpdatedListener<InstallState> {
    public final MainActivity mainActivity;

    public InstallStateListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
        int installStatus = state.installStatus();
        long bytesDownloaded = state.bytesDownloaded();
        long totalBytesToDownload = state.totalBytesToDownload();
        Bundle bundle = new Bundle();
        bundle.putInt("UPDATE_STATUS", installStatus);
        bundle.putLong("DOWNLOAD_PROGRESS", bytesDownloaded);
        bundle.putLong("DOWNLOAD_MAX", totalBytesToDownload);
        // Progress updates arrive repeatedly during a download; each call replaces the previous
        // bundle for this key, so a listener sees the newest status and byte counts.
        supportFragmentManager.setFragmentResult("UPDATE_STATUS", bundle);
    }
}
