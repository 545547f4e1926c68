/*
 * Delivers a map object click to the fragment when run. The held item is cast to InputPoint at
 * that moment, so any other type throws ClassCastException then.
 */
package ru.taltavia.faktura.jur.map;

public final class GoogleMapFragmentMapObjectClickRunnable implements Runnable {
    public final GoogleMapFragment fragment;
    public final Object item;

    public GoogleMapFragmentMapObjectClickRunnable(GoogleMapFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        fragment.onMapObjectClick((InputPoint) item);
    }
}
