/*
 * Huawei counterpart of GoogleSettingsSuccessListener. It implements the HMS tasks
 * OnSuccessListener for an HMS LocationSettingsResponse, but its body is identical, so any change
 * to how updates start belongs in both listeners.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.location.LocationSettingsResponse;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationFailureListener;
import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationRequestHelper;

public final class HuaweiSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final GoogleMapFragmentLocationRequestHelper request;

    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        GoogleMapFragment fragment = request.fragment;
        LocationRequestWrapper requestWrapper = request.locationRequest;
        // The flag is reset whatever its earlier value. Updates then use the static callback,
        // which all fragments share, and the current thread's looper.
        fragment.isLocationSettingsFailed = false;
        fragment.locationClient.requestLocationUpdates(requestWrapper, GoogleMapFragment.locationCallback, Looper.myLooper(), new GoogleMapFragmentLocationFailureListener(fragment));
    }

    public HuaweiSettingsSuccessListener(GoogleMapFragmentLocationRequestHelper request) {
        this.request = request;
    }
}
