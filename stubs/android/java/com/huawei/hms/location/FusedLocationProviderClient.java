// Stand-in for Huawei's SDK class com.huawei.hms.location.FusedLocationProviderClient (HMS Core is
// not served).
package com.huawei.hms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the location that the host sets for the run with setLocation. Each registered callback
 * gets it on the looper given with its request: at once when a location is already set, and again
 * on every later setLocation. As with the SDK, a request without a location permission fails.
 */
public class FusedLocationProviderClient {
    // registered callbacks of every client, with the handler of their looper
    private static final Map<LocationCallback, Handler> callbacks = new LinkedHashMap<>();
    private static Location location;
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Sets the device location for this run (null: unknown) and reports a non-null one to every
     * registered callback.
     */
    public static void setLocation(Location newLocation) {
        synchronized (callbacks) {
            location = newLocation == null ? null : new Location(newLocation);
            if (location != null) {
                for (Map.Entry<LocationCallback, Handler> entry : callbacks.entrySet()) {
                    report(entry.getKey(), entry.getValue(), location);
                }
            }
        }
    }

    /** The location set for the run (null: unknown), as the map's my-location layer sees it. */
    public static Location currentLocation() {
        synchronized (callbacks) {
            return location == null ? null : new Location(location);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Task.fromException(new SecurityException("no location permission"));
        }
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (callbacks) {
            callbacks.put(callback, handler);
            if (location != null) {
                report(callback, handler, location);
            }
        }
        return Task.fromResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
        return Task.fromResult(null);
    }

    private static void report(LocationCallback callback, Handler handler, Location location) {
        LocationResult result = LocationResult.create(Collections.singletonList(new Location(location)));
        handler.post(() -> {
            // A callback removed after the post gets nothing.
            boolean registered;
            synchronized (callbacks) {
                registered = callbacks.get(callback) == handler;
            }
            if (registered) {
                callback.onLocationResult(result);
            }
        });
    }
}
