/*
 * Abstract factory that, given an activity, returns either the wrapped fused location client or
 * the wrapped settings client.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.app.Activity;

public abstract class LocationServicesWrapper {
    public abstract LocationClientWrapper getFusedLocationProviderClient(Activity activity);

    public abstract SettingsClientWrapper getSettingsClient(Activity activity);
}
