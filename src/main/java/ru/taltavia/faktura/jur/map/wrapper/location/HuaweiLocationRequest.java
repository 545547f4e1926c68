/*
 * Wraps one HMS LocationRequest created with the instance. Each setter forwards its value
 * unchanged to it, and the Huawei client and settings client later read that same object through
 * the public field.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import com.huawei.hms.location.LocationRequest;

public class HuaweiLocationRequest extends LocationRequestWrapper {
    public final LocationRequest locationRequest = LocationRequest.create();

    @Override
    public void setPriority(int priority) {
        this.locationRequest.setPriority(priority);
    }

    @Override
    public void setInterval(long interval) {
        this.locationRequest.setInterval(interval);
    }

    @Override
    public void setFastestInterval(long fastest) {
        this.locationRequest.setFastestInterval(fastest);
    }
}
