/*
 * Adapts the Google Maps ready callback to the app's own map callback, so the map reaches the
 * fragment as a GoogleMapWrapper and not as the raw GoogleMap.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;

public final class GoogleMapViewMapReadyCallback implements OnMapReadyCallback {
    public final AbstractMapView.OnMapReadyCallback callback;

    public GoogleMapViewMapReadyCallback(AbstractMapView.OnMapReadyCallback onMapReadyCallback) {
        this.callback = onMapReadyCallback;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Each ready map gets a new wrapper, and the stored callback is taken to be a
        // GoogleMapFragment.
        GoogleMapWrapper wrapper = new GoogleMapWrapper(googleMap);
        ((GoogleMapFragment) this.callback).onMapReady(wrapper);
    }
}
