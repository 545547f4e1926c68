/*
 * Handles a failed location settings check for the map fragment, on either Google or Huawei mobile
 * services. It marks the fragment as having failed the check, then reads the status code from the
 * exception type of whichever service is active. A code asking for a resolution launches the
 * system resolution flow from the hosting activity with request code 42. A code meaning the
 * settings cannot be changed shows the failure, and any other code leaves only the flag set.
 */
package ru.taltavia.faktura.jur.map;

import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.activity.ComponentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Objects;

import ru.taltavia.faktura.jur.map.wrapper.location.OnFailureListener;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public final class GoogleMapFragmentLocationSettingsFailureListener implements OnFailureListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentLocationSettingsFailureListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Exception e) {
        fragment.isLocationSettingsFailed = true;
        int statusCode;
        // The exception must belong to the active service: a Huawei exception while isGmsEnabled
        // is true, or the reverse, throws ClassCastException.
        if (fragment.isGmsEnabled) {
            statusCode = ((ApiException) e).getStatusCode();
        } else {
            statusCode = ((com.huawei.hms.common.ApiException) e).getStatusCode();
        }
        if (statusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                fragment.showLocationFailed();
            }
        } else {
            // With no attached activity, the resolution is skipped and no failure is shown.
            ComponentActivity activity = (MainActivity) fragment.getActivity();
            if (activity != null) {
                try {
                    if (fragment.isGmsEnabled) {
                        Status status = ((ResolvableApiException) e).getStatus();
                        // A Google status without a resolution starts nothing and shows no
                        // failure.
                        if (status.hasResolution()) {
                            PendingIntent resolution = status.getResolution();
                            Objects.requireNonNull(resolution, "null reference");
                            activity.startIntentSenderForResult(resolution.getIntentSender(), 42, null, 0, 0, 0);
                        }
                    } else {
                        ((com.huawei.hms.common.ResolvableApiException) e).startResolutionForResult(activity, 42);
                    }
                } catch (IntentSender.SendIntentException sendException) {
                    // If the resolution intent can no longer be sent, the failure is shown
                    // instead.
                    fragment.showLocationFailed();
                }
            }
        }
    }
}
