// Stand-in for Huawei's SDK class com.huawei.hms.location.SettingsClient (HMS Core is not served).
package com.huawei.hms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;

/**
 * Checks the device settings for location requests: they are met while the device's location is
 * switched on (LocationManager); otherwise the check fails with status 6 (resolution required),
 * whose resolution opens the device's location settings.
 */
public class SettingsClient {
    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        if (manager == null || manager.isLocationEnabled()) {
            return Task.fromResult(new LocationSettingsResponse());
        }
        PendingIntent settings = PendingIntent.getActivity(activity, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Task.fromException(new ResolvableApiException(6, "location settings off", settings));
    }
}
