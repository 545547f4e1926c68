// Stand-in for Huawei's SDK class com.huawei.hms.location.LocationServices (HMS Core is not served).
package com.huawei.hms.location;

import android.app.Activity;

/**
 * Factories of the location clients bound to an activity.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
