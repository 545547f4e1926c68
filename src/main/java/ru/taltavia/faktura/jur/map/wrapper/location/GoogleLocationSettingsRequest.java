/*
 * Holds the request whose settings are to be checked, and buildRequest returns that same object.
 * The constructor's cast throws ClassCastException for any non-Google request.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public class GoogleLocationSettingsRequest extends LocationSettingsRequestWrapper {
    public final GoogleLocationRequest locationRequest;

    public GoogleLocationSettingsRequest(LocationRequestWrapper locationRequest) {
        this.locationRequest = (GoogleLocationRequest) locationRequest;
    }

    @Override
    public LocationRequestWrapper buildRequest() {
        return this.locationRequest;
    }
}
