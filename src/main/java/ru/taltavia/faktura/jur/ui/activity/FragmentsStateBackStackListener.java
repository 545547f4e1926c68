/*
 * Each time the activity's back stack changes, records the text from
 * mainActivity.fragmentsToString() as "fragments_state" in both Crashlytics and AppMetrica, so
 * crash and error reports carry the current fragment stack.
 */
package ru.taltavia.faktura.jur.ui.activity;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;

public final class FragmentsStateBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity mainActivity;

    public FragmentsStateBackStackListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onBackStackChanged() {
        String stack = mainActivity.fragmentsToString();
        FirebaseCrashlytics.getInstance().setCustomKey("fragments_state", stack);
        YandexMetrica.putErrorEnvironmentValue("fragments_state", stack);
    }
}
