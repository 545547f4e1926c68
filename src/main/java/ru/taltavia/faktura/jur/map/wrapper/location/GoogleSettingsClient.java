/*
 * Asks Play services whether the device's location settings can serve a GoogleLocationRequest. The
 * wrapper request is unwrapped to its LocationRequest and packed into a LocationSettingsRequest.
 * The resulting task then reports back: failures go to the caller's OnFailureListener, and success
 * goes to a GoogleSettingsSuccessListener built around the given helper.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationRequestHelper;

public class GoogleSettingsClient extends SettingsClientWrapper {
    public final SettingsClient settingsClient;

    public GoogleSettingsClient(SettingsClient settingsClient) {
        this.settingsClient = settingsClient;
    }

    @Override
    public void checkLocationSettings(LocationSettingsRequestWrapper locationSettingsRequest, GoogleMapFragmentLocationRequestHelper successListener, OnFailureListener failureListener) {
        // buildRequest must yield a GoogleLocationRequest, otherwise ClassCastException is thrown
        // here.
        GoogleLocationRequest request = (GoogleLocationRequest) locationSettingsRequest.buildRequest();
        ArrayList<LocationRequest> requests = new ArrayList<>();
        LocationRequest locationRequest = request.locationRequest;
        // A null inner request leaves the list empty, so the settings request is built with no
        // location requests instead of failing at this point.
        if (locationRequest != null) {
            requests.add(locationRequest);
        }
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Task<LocationSettingsResponse> locationSettingsResponseTask = this.settingsClient.checkLocationSettings(settingsRequest);
        com.google.android.gms.tasks.OnFailureListener onFailure = e -> failureListener.onFailure(e);
        // Both listeners share this main-thread executor, so either outcome reaches the caller on
        // the UI thread.
        Executor executor = TaskExecutors.MAIN_THREAD;
        locationSettingsResponseTask.addOnFailureListener(executor, onFailure);
        locationSettingsResponseTask.addOnSuccessListener(executor, new GoogleSettingsSuccessListener(successListener));
    }
}
