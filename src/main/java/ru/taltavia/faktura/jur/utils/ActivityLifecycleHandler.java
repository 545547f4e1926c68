/*
 * Registered as lifecycle callbacks, it keeps baseActivity pointing at the BaseActivity most
 * recently created or resumed and clears it when that activity is destroyed. The resume and pause
 * counters only ever grow.
 */
package ru.taltavia.faktura.jur.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ru.taltavia.faktura.jur.ui.activity.BaseActivity;

/**
 * Tracks the current BaseActivity and counts resumes and pauses: the app is in the foreground
 * while resumed > paused.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public BaseActivity baseActivity;
    public int resumed;
    public int paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity is counted, not only a BaseActivity. For example, if A resumes, A pauses
        // and then B resumes, resumed is 2 and paused is 1.
        ++resumed;
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field; destroying an older activity leaves the
        // current reference in place.
        if (activity == baseActivity) {
            baseActivity = null;
        }
    }
}
