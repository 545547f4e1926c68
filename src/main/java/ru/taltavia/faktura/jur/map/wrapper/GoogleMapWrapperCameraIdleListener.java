/*
 * Forwards Google Maps camera-idle events to the clustering strategy of the fragment behind the
 * listener.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.google.android.gms.maps.GoogleMap;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;

public final class GoogleMapWrapperCameraIdleListener implements GoogleMap.OnCameraIdleListener {
    public final AbstractMap.OnCameraIdleListener listener;

    public GoogleMapWrapperCameraIdleListener(AbstractMap.OnCameraIdleListener onCameraIdleListener) {
        this.listener = onCameraIdleListener;
    }

    @Override
    public final void onCameraIdle() {
        // The listener is taken to be a GoogleMapFragment, and the fragment's map view and the
        // fragment itself select the strategy that gets the event.
        GoogleMapFragment fragment = (GoogleMapFragment) this.listener;
        fragment.map.getClusteringStrategy(fragment.mapView, fragment).onCameraIdle();
    }
}
