/*
 * Animates the map camera to the fragment's known user location at zoom 16 when run. It does
 * nothing while the fragment has no location yet.
 */
package ru.taltavia.faktura.jur.map;

import android.location.Location;

public final class GoogleMapFragmentMoveToUserLocationRunnable implements Runnable {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentMoveToUserLocationRunnable(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Location userLocation = fragment.userLocation;
        if (userLocation != null) {
            fragment.animateCamera(userLocation.getLatitude(), fragment.userLocation.getLongitude(), 16.0F);
        }
    }
}
