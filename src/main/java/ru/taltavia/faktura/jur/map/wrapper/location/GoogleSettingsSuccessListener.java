package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map._$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA;
import ru.taltavia.faktura.jur.map._$$Lambda$GoogleMapFragment$Zr56NwTnFqeg_mcOk9kedd7NLgw;

public final class GoogleSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final _$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA request;

    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        GoogleMapFragment fragment = request.f$0;
        LocationRequestWrapper requestWrapper = request.f$1;
        fragment.isLocationSettingsFailed = false;
        // Looper.myLooper() is this callback's thread. It is null on a thread without a looper.
        fragment.locationClient.requestLocationUpdates(requestWrapper, GoogleMapFragment.locationCallback, Looper.myLooper(), new _$$Lambda$GoogleMapFragment$Zr56NwTnFqeg_mcOk9kedd7NLgw(fragment));
    }

    public GoogleSettingsSuccessListener(_$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA request) {
        this.request = request;
    }
}
