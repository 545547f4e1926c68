// Stand-in for Huawei's SDK class com.huawei.hms.location.LocationCallback (HMS Core is not served).
package com.huawei.hms.location;

/**
 * Receives the locations of a request made with FusedLocationProviderClient.
 */
public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult locationResult);
}
