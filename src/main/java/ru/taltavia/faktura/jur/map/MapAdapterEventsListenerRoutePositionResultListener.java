/*
 * Forwards a route position click to the adapter events listener's listener, reading the latitude
 * and longitude from the result bundle.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class MapAdapterEventsListenerRoutePositionResultListener implements FragmentResultListener {
    public final MapAdapterEventsListener eventsListener;

    public MapAdapterEventsListenerRoutePositionResultListener(MapAdapterEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing key reads as 0.0, so an incomplete bundle routes to latitude 0 and longitude
        // 0.
        double latitude = bundle.getDouble("latitude");
        double longitude = bundle.getDouble("longitude");
        eventsListener.listener.onRoutePositionClick(latitude, longitude);
    }
}
