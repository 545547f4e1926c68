/*
 * Factory for Google-backed wrappers. Each call fetches a new fused location client or settings
 * client from LocationServices for the given Activity and wraps it, so callers only ever hold the
 * wrapper types.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.app.Activity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

public class GoogleLocationServices extends LocationServicesWrapper {
    @Override
    public LocationClientWrapper getFusedLocationProviderClient(Activity activity) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
        return new GoogleLocationClient(client);
    }

    @Override
    public SettingsClientWrapper getSettingsClient(Activity activity) {
        SettingsClient client = LocationServices.getSettingsClient(activity);
        return new GoogleSettingsClient(client);
    }
}
