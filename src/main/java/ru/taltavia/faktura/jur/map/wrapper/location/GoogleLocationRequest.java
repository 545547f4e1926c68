package ru.taltavia.faktura.jur.map.wrapper.location;

import com.google.android.gms.location.LocationRequest;

public class GoogleLocationRequest extends LocationRequestWrapper {
    public final LocationRequest locationRequest;

    /**
     * Holds the Google LocationRequest that the client and the settings check read directly.
     */
    public GoogleLocationRequest() {
        this.locationRequest = LocationRequest.create();
    }

    @Override
    public void setPriority(int priority) {
        this.locationRequest.setPriority(priority);
    }

    @Override
    public void setInterval(long interval) {
        // unless set explicitly, the fastest interval follows a sixth of the interval
        // For example, an interval of 60000 ms gives a fastest interval of 10000. Fractions
        // are dropped.
        this.locationRequest.setInterval(interval);
    }

    @Override
    public void setFastestInterval(long fastest) {
        // From now on, setInterval no longer changes the fastest interval, unless this value is
        // exactly a sixth of the interval.
        this.locationRequest.setFastestInterval(fastest);
    }
}
