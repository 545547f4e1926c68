package ru.taltavia.faktura.jur.map.wrapper.location;

import com.google.android.gms.location.LocationRequest;

public class GoogleLocationRequest extends LocationRequestWrapper {
    public final LocationRequest locationRequest;

    /**
     * Holds the Google LocationRequest that the client and the settings check read directly.
     */
    public GoogleLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.zzi = true;
        this.locationRequest = request;
    }

    @Override
    public void setPriority(int priority) {
        this.locationRequest.setPriority(priority);
    }

    @Override
    public void setInterval(long interval) {
        LocationRequest locationRequest = this.locationRequest;
        LocationRequest.zza(interval);
        locationRequest.zzb = interval;
        // unless set explicitly, the fastest interval follows a sixth of the interval
        if (!locationRequest.zzd) {
            // For example, an interval of 60000 ms gives a fastest interval of 10000. Fractions
            // are dropped.
            locationRequest.zzc = (long) (interval / 6.0);
        }
    }

    @Override
    public void setFastestInterval(long fastest) {
        LocationRequest locationRequest = this.locationRequest;
        LocationRequest.zza(fastest);
        // From now on, setInterval no longer changes the fastest interval.
        locationRequest.zzd = true;
        locationRequest.zzc = fastest;
    }
}
