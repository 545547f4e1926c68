/*
 * Reports any failed location request to the map fragment as a failed location, whatever exception
 * caused it.
 */
package ru.taltavia.faktura.jur.map;

import ru.taltavia.faktura.jur.map.wrapper.location.OnFailureListener;

public final class GoogleMapFragmentLocationFailureListener implements OnFailureListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentLocationFailureListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Exception e) {
        fragment.showLocationFailed();
    }
}
