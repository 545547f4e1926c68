/*
 * Factory for Huawei-backed wrappers. Each call gets a new fused location client or settings
 * client from HMS LocationServices for the Activity and wraps it.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.app.Activity;

import com.huawei.hms.location.LocationServices;

public class HuaweiLocationServices extends LocationServicesWrapper {
    @Override
    public LocationClientWrapper getFusedLocationProviderClient(Activity activity) {
        return new HuaweiLocationClient(LocationServices.getFusedLocationProviderClient(activity));
    }

    @Override
    public SettingsClientWrapper getSettingsClient(Activity activity) {
        return new HuaweiSettingsClient(LocationServices.getSettingsClient(activity));
    }
}
