package ru.taltavia.faktura.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Base application. Holds the running instance and the process-wide values that the network
 * layer reads: the version sent as appver and whether the UI language is Russian.
 */
public class CoreApp extends Application {

    public static CoreApp instance;
    public static String versionName;
    public static boolean isRu;

    /**
     * Null until the application has been created.
     */
    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isRu = "ru".equals(Locale.getDefault().getLanguage());
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version: requests then go without appver
        }
    }
}
