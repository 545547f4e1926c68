/*
 * Checks through HMS whether the device's location settings can serve a HuaweiLocationRequest. The
 * wrapped request goes into a LocationSettingsRequest, and the resulting task reports failure to
 * the caller's OnFailureListener. Success goes to a HuaweiSettingsSuccessListener wrapping the
 * given helper.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;

import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationRequestHelper;

public class HuaweiSettingsClient extends SettingsClientWrapper {
    public final SettingsClient settingsClient;

    public HuaweiSettingsClient(SettingsClient settingsClient) {
        this.settingsClient = settingsClient;
    }

    @Override
    public void checkLocationSettings(LocationSettingsRequestWrapper locationSettingsRequest, GoogleMapFragmentLocationRequestHelper successListener, OnFailureListener failureListener) {
        // The inner request is added directly without a null check, and the cast throws
        // ClassCastException for a non-Huawei request.
        Task<LocationSettingsResponse> locationSettingsResponseTask = this.settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(((HuaweiLocationRequest) locationSettingsRequest.buildRequest()).locationRequest).build());
        // No executor is given for failure, so it runs on the HMS task library's default thread.
        locationSettingsResponseTask.addOnFailureListener(e -> failureListener.onFailure(e));
        HuaweiSettingsSuccessListener onSuccess = new HuaweiSettingsSuccessListener(successListener);
        // the success listener runs on the UI thread
        locationSettingsResponseTask.addOnSuccessListener(TaskExecutors.uiThread(), onSuccess);
    }
}
