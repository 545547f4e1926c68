/*
 * Reacts to an app-update query by starting the flexible in-app update flow, but only when an
 * update is available, the flexible type is allowed, and no flow was started within
 * UpdateDialogFragment.START_UPDATE_INTERVAL. The start time is kept in the app preferences under
 * "LAST_UPDATE_START", so the throttle holds across restarts.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.dialog.UpdateDialogFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class AppUpdateStartListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity mainActivity;

    public AppUpdateStartListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))) {
                // Запускаем обновление не чаще одного раза за START_UPDATE_INTERVAL
                long lastUpdateStart = FakturaApp.getPrefs().getLong("LAST_UPDATE_START", 0L);
                long currentTimeMillis = System.currentTimeMillis();
                // On the first run the stored value is 0, which is below now minus the interval,
                // so the flow starts; a second query inside the interval fails this test and does
                // nothing.
                if (lastUpdateStart < currentTimeMillis - UpdateDialogFragment.START_UPDATE_INTERVAL) {
                    // The timestamp is saved before the flow is launched, so a launch that throws
                    // still counts toward the interval.
                    FakturaApp.getPrefs().edit().putLong("LAST_UPDATE_START", currentTimeMillis).apply();
                    try {
                        // The outcome of the flow comes back to mainActivity's activity-result
                        // callback under request code 2002.
                        mainActivity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, mainActivity, 2002);
                    } catch (IntentSender.SendIntentException e) {
                        AppUtils.recordException(e);
                    }
                }
            }
        }
    }
}
