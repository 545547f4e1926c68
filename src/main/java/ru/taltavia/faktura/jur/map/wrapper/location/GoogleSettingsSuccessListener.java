/*
 * Starts location updates once a Google location-settings check succeeds. The helper supplies both
 * the map fragment and the prepared request. onSuccess clears the fragment's
 * isLocationSettingsFailed flag, then asks that fragment's location client for updates.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationFailureListener;
import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationRequestHelper;

public final class GoogleSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final GoogleMapFragmentLocationRequestHelper request;

    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        GoogleMapFragment fragment = request.fragment;
        LocationRequestWrapper requestWrapper = request.locationRequest;
        fragment.isLocationSettingsFailed = false;
        // Updates go to the static GoogleMapFragment.locationCallback on the looper of the thread
        // running onSuccess. A failure listener bound to this same fragment receives any errors.
        fragment.locationClient.requestLocationUpdates(requestWrapper, GoogleMapFragment.locationCallback, Looper.myLooper(), new GoogleMapFragmentLocationFailureListener(fragment));
    }

    public GoogleSettingsSuccessListener(GoogleMapFragmentLocationRequestHelper request) {
        this.request = request;
    }
}
