/*
 * Sets up app-wide services when the process starts and gives static access to a context and two
 * preference files. onCreate activates Yandex Metrica only if its key string is non-empty.
 * Everything else runs only when a Firebase app is already initialized: Crashlytics collection,
 * two notification channels on Android O and later, the Session singleton, the analytics instance,
 * version and application codes, and registration of the activity lifecycle callbacks. getContext,
 * and the preference getters built on it, prefer the live activity those callbacks track and
 * otherwise fall back to the application context.
 */
package ru.taltavia.faktura.jur.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.utils.CoreApp;

public class FakturaApp extends CoreApp {

    /**
     * Holds the activity that the lifecycle callbacks track; getCurrentBaseActivity reads its
     * baseActivity field, which is only fed once onCreate registers this object.
     */
    public ActivityLifecycleHandler callbacks = new ActivityLifecycleHandler();

    public static String applicationCode;

    @NonNull
    public static Context getContext() {
        // Casts the shared static instance to FakturaApp, so it must already hold this application
        // before any caller asks for a context.
        BaseActivity activity = ((FakturaApp) FakturaApp.instance).getCurrentBaseActivity();
        // With no live activity, for example before the first activity starts or after it is
        // destroyed, the application context is returned, so the result is never null.
        return (activity == null) ? FakturaApp.instance.getApplicationContext() : activity.getBaseContext();
    }

    @NonNull
    public static SharedPreferences getKeysPrefs() {
        return getContext().getSharedPreferences("key_preference", Context.MODE_PRIVATE);
    }

    @NonNull
    public static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    @Nullable
    public BaseActivity getCurrentBaseActivity() {
        Activity activity = callbacks.baseActivity;
        // A destroyed activity is reported as absent, so getContext falls back to the application
        // context instead of handing out a dead activity's context.
        if (activity != null && activity.isDestroyed()) {
            return null;
        }
        return callbacks.baseActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // An empty key string leaves Metrica entirely inactive, including activity auto-tracking.
        final String yaApiKey = getString(R.string.yandex_metrica_key);
        if (!yaApiKey.isEmpty()) {
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(yaApiKey).build();
            YandexMetrica.activate(getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(this);
        }

        // Without an initialized Firebase app the whole block is skipped, including registration
        // of the lifecycle callbacks at the end.
        if (!FirebaseApp.getApps(getApplicationContext()).isEmpty()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            String fcmChannelGroupId = "1";
            String fcmChannelId = "2";
            // NotificationChannel exists only from API 26, so older devices skip channel creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    // Channel "1" uses high importance with vibration and lights, while channel
                    // "2" below keeps default importance and no extra settings.
                    NotificationChannel groupNotifChannel = new NotificationChannel(fcmChannelGroupId, getString(R.string.default_channel), NotificationManager.IMPORTANCE_HIGH);
                    groupNotifChannel.enableVibration(true);
                    groupNotifChannel.enableLights(true);
                    groupNotifChannel.setLightColor(getColor(R.color.color_accent));
                    NotificationChannel notifChannel = new NotificationChannel(fcmChannelId, getString(R.string.low_priority_channel), NotificationManager.IMPORTANCE_DEFAULT);

                    mNotificationManager.createNotificationChannel(groupNotifChannel);
                    mNotificationManager.createNotificationChannel(notifChannel);
                }
            }

            // The returned instance is discarded; the call is made only for what getInstance does
            // on first use.
            Session.getInstance();

            // Assigns the analytics instance only if none is stored yet, so an earlier assignment
            // is kept.
            if (!FirebaseApp.getApps(getApplicationContext()).isEmpty() && AppUtils.instance == null) {
                AppUtils.instance = FirebaseAnalytics.getInstance(getApplicationContext());
            }

            versionName = "2.9.1";
            applicationCode = getString(R.string.application_code);

            // Activity tracking starts only from here, so getContext uses the application context
            // until an activity passes through these callbacks.
            registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public void onLogin() {
    }
}
