/*
 * Does the same recording of "fragments_state" as FragmentsStateBackStackListener, but as a
 * Runnable, so the fragment stack can be captured at a point that is not a back-stack change.
 */
package ru.taltavia.faktura.jur.ui.activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;

public final class FragmentsStateRunnable implements Runnable {
    public final MainActivity mainActivity;

    public FragmentsStateRunnable(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        String stack = mainActivity.fragmentsToString();
        FirebaseCrashlytics.getInstance().setCustomKey("fragments_state", stack);
        YandexMetrica.putErrorEnvironmentValue("fragments_state", stack);
    }
}
