/*
 * Holds a map fragment together with a location request wrapper. It has no behaviour of its own,
 * only the two references fixed at construction.
 */
package ru.taltavia.faktura.jur.map;

import ru.taltavia.faktura.jur.map.wrapper.location.LocationRequestWrapper;

public final class GoogleMapFragmentLocationRequestHelper {
    public final GoogleMapFragment fragment;
    public final LocationRequestWrapper locationRequest;

    public GoogleMapFragmentLocationRequestHelper(GoogleMapFragment fragment, LocationRequestWrapper locationRequest) {
        this.fragment = fragment;
        this.locationRequest = locationRequest;
    }
}
