/*
 * Adapts the Google Play services fused location provider to LocationClientWrapper.
 * requestLocationUpdates wraps the caller's LocationCallbackWrapper in a provider
 * LocationCallback, which turns each LocationResult into a GoogleLocationResult. It starts the
 * updates and records the pair in registeredCallbacks, and removeLocationUpdates later uses that
 * pair to stop exactly that provider callback. If the start request fails, the caller's
 * OnFailureListener is told on the main thread.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.HashMap;
import java.util.Map;

public class GoogleLocationClient extends LocationClientWrapper {
    public final FusedLocationProviderClient fusedLocationProviderClient;
    // callbacks handed to the provider, kept so that they can be removed again
    private final Map<LocationCallbackWrapper, LocationCallback> registeredCallbacks = new HashMap<>();

    public GoogleLocationClient(FusedLocationProviderClient fusedLocationProviderClient) {
        this.fusedLocationProviderClient = fusedLocationProviderClient;
    }

    @Override
    public void requestLocationUpdates(LocationRequestWrapper locationRequest, final LocationCallbackWrapper callback, Looper looper, final OnFailureListener failureListener) {
        // Each call makes its own provider callback, and it is the only link from provider results
        // back to the caller's wrapper.
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                callback.onLocationResult(new GoogleLocationResult(locationResult));
            }
        };
        // The cast requires a GoogleLocationRequest; any other wrapper throws ClassCastException
        // before anything is stored.
        Task<Void> locationUpdatesTask = this.fusedLocationProviderClient.requestLocationUpdates(((GoogleLocationRequest) locationRequest).locationRequest, locationCallback, looper);
        // The map keys on the wrapper object. A second call with the same wrapper replaces the
        // entry, and removeLocationUpdates then reaches only the later provider callback.
        registeredCallbacks.put(callback, locationCallback);
        com.google.android.gms.tasks.OnFailureListener onFailure = e -> failureListener.onFailure(e);
        locationUpdatesTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
    }

    @Override
    public void removeLocationUpdates(final LocationCallbackWrapper callback) {
        // The entry is taken out of the map first, so an unknown or already removed wrapper does
        // nothing.
        LocationCallback locationCallback = registeredCallbacks.remove(callback);
        if (locationCallback != null) {
            this.fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }
}
