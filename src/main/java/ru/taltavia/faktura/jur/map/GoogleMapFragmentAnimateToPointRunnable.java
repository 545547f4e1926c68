/*
 * Moves the map fragment's camera to the held point at zoom 16 when run, so the move can be posted
 * to a view and happen later.
 */
package ru.taltavia.faktura.jur.map;

public final class GoogleMapFragmentAnimateToPointRunnable implements Runnable {
    public final GoogleMapFragment fragment;
    public final InputPoint point;

    public GoogleMapFragmentAnimateToPointRunnable(GoogleMapFragment fragment, InputPoint point) {
        this.fragment = fragment;
        this.point = point;
    }

    @Override
    public final void run() {
        fragment.animateCamera(point.latitude, point.longitude, 16.0F);
    }
}
