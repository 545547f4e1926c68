/*
 * Waits for an "UPDATE_COMPLETE" fragment result and then finishes the flexible update: it tells
 * the update manager to install, removes the activity's install-state listener, and logs an
 * "update_complete" event.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.chat.AppUtils;

public final class UpdateCompleteResultListener implements FragmentResultListener {
    public final MainActivity mainActivity;

    public UpdateCompleteResultListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
        if ("UPDATE_COMPLETE".equals(key)) {
            mainActivity.appUpdateManager.completeUpdate();
            // Unregistering after completeUpdate stops further status bundles from being posted
            // while the app restarts to install.
            mainActivity.appUpdateManager.unregisterListener(mainActivity.listener);
            AppUtils.logEvent("update_complete", null);
        }
    }
}
