package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.content.SharedPreferences;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Starts the update of the points database (ObjectsLocationUpdate).
 */
public final class TaskManager {
    private TaskManager() {
    }

    /**
     * Runs the daily update check. force drops the stored update date, so the update runs now;
     * fromScratch also drops the stored database version, so every point is loaded again.
     */
    public static void checkLocationUpdate(Context context, boolean force, boolean fromScratch) {
        SharedPreferences prefs = FakturaApp.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (force) {
            editor.remove("LAST_UPDATE_DATE_OF_LOCATION_DB");
        }
        if (fromScratch) {
            editor.remove("MAX_DB_VERSION_OF_LOCATION_DB");
        }
        editor.apply();
        ObjectsLocationUpdate.checkNeedRequest(prefs, RequestManager.getInstance());
    }
}
