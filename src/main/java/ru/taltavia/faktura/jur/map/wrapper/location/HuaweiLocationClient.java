/*
 * Adapts the Huawei Mobile Services fused location provider to LocationClientWrapper, following
 * the same pattern as the Google client. Each caller wrapper gets its own HMS LocationCallback
 * that wraps results as HuaweiLocationResult. The pair is kept in registeredCallbacks so that
 * removeLocationUpdates can stop that exact callback.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationResult;

import java.util.HashMap;
import java.util.Map;

public class HuaweiLocationClient extends LocationClientWrapper {
    public final FusedLocationProviderClient fusedLocationProviderClient;
    // callbacks handed to the provider, kept so that they can be removed again
    private final Map<LocationCallbackWrapper, LocationCallback> registeredCallbacks = new HashMap<>();

    public HuaweiLocationClient(FusedLocationProviderClient fusedLocationProviderClient) {
        this.fusedLocationProviderClient = fusedLocationProviderClient;
    }

    @Override
    public void requestLocationUpdates(LocationRequestWrapper locationRequest, final LocationCallbackWrapper callback, Looper looper, OnFailureListener failureListener) {
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                callback.onLocationResult(new HuaweiLocationResult(locationResult));
            }
        };
        // The cast requires a HuaweiLocationRequest. No executor is passed for the failure
        // listener, so it runs where the HMS task library runs it by default.
        this.fusedLocationProviderClient.requestLocationUpdates(((HuaweiLocationRequest) locationRequest).locationRequest, locationCallback, looper)
                .addOnFailureListener(e -> failureListener.onFailure(e));
        // A repeated wrapper overwrites its entry, leaving only the newest provider callback
        // removable.
        registeredCallbacks.put(callback, locationCallback);
    }

    @Override
    public void removeLocationUpdates(final LocationCallbackWrapper callback) {
        // Removing from the map first makes unknown or repeated removals a no-op.
        LocationCallback locationCallback = registeredCallbacks.remove(callback);
        if (locationCallback != null) {
            this.fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }
}
