package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.location.LocationSettingsResponse;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map._$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA;
import ru.taltavia.faktura.jur.map._$$Lambda$GoogleMapFragment$Zr56NwTnFqeg_mcOk9kedd7NLgw;

public final class HuaweiSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final _$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA request;

    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        GoogleMapFragment fragment = request.f$0;
        LocationRequestWrapper requestWrapper = request.f$1;
        fragment.isLocationSettingsFailed = false;
        // Updates are delivered on the looper of the thread running this callback.
        fragment.locationClient.requestLocationUpdates(requestWrapper, GoogleMapFragment.locationCallback, Looper.myLooper(), new _$$Lambda$GoogleMapFragment$Zr56NwTnFqeg_mcOk9kedd7NLgw(fragment));
    }

    public HuaweiSettingsSuccessListener(_$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA request) {
        this.request = request;
    }
}
