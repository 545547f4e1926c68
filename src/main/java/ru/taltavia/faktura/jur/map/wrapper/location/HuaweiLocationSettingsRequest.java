/*
 * Holds the request whose settings are to be checked; buildRequest returns that same object. The
 * constructor throws ClassCastException for any non-Huawei request.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public class HuaweiLocationSettingsRequest extends LocationSettingsRequestWrapper {
    public final HuaweiLocationRequest locationRequest;

    public HuaweiLocationSettingsRequest(LocationRequestWrapper locationRequest) {
        this.locationRequest = (HuaweiLocationRequest) locationRequest;
    }

    @Override
    public LocationRequestWrapper buildRequest() {
        return this.locationRequest;
    }
}
