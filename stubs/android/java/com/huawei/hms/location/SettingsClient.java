// Stand-in for Huawei's SDK class com.huawei.hms.location.SettingsClient (HMS Core is not served).
package com.huawei.hms.location;

import com.huawei.hmf.tasks.Task;

/**
 * Checks the device settings for location requests. The stand-in device always meets them, so
 * every check succeeds.
 */
public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Task.fromResult(new LocationSettingsResponse());
    }
}
