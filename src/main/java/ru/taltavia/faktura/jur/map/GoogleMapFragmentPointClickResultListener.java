/*
 * Turns a point click reported by another screen into a map object click on the fragment, delayed
 * by 300 ms through the map view's message queue.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class GoogleMapFragmentPointClickResultListener implements FragmentResultListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentPointClickResultListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        InputPoint point = (InputPoint) bundle.getParcelable("map_item_click");
        // The instanceof test rejects a missing bundle entry, because the cast above lets null
        // through.
        if (point instanceof InputPoint) {
            fragment.mapView.postDelayed(new GoogleMapFragmentMapObjectClickRunnable(fragment, point), 300L);
        }
    }
}
