/*
 * Implements AbstractMap over a GoogleMap: the listener setters adapt the neutral interfaces to
 * the native ones by method reference, settings calls pass through, and camera reads and moves are
 * converted between the neutral and Google types.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapWrapper extends AbstractMap {
    public GoogleMap map;

    public GoogleMapWrapper(GoogleMap googleMap) {
        this.map = googleMap;
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) {
        // A null listener throws NullPointerException here, because a bound method reference
        // evaluates its receiver at once.
        map.setOnCameraIdleListener(onCameraIdleListener::onCameraIdle);
    }

    @Override
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener onMyLocationButtonClickListener) {
        map.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener::onMyLocationButtonClick);
    }

    @Override
    public void setMyLocationEnabled(boolean b) {
        map.setMyLocationEnabled(b);
    }

    @Override
    public void setMapToolbarEnabled(boolean b) {
        map.getUiSettings().setMapToolbarEnabled(b);
    }

    @Override
    public ClusteringStrategy getClusteringStrategy(AbstractMapView mapView,
                                                    ClusteringStrategy.OnMapObjectClickListener mapObjectClickListener) {
        // Created once; later calls return the same strategy and ignore the mapView and listener
        // they pass.
        if (this.clusteringStrategy == null) {
            this.clusteringStrategy = new GoogleMapClusteringStrategy(map);
            this.clusteringStrategy.mapView = mapView;
            this.clusteringStrategy.mapObjectClickListener = mapObjectClickListener;
        }
        return this.clusteringStrategy;
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Returns a new wrapper on each call, holding the camera as it is at that moment.
        return new GoogleCameraPosition(map.getCameraPosition());
    }

    @Override
    public void animateCamera(double latitude, double longitude, float zoom) {
        // Does nothing when map is null.
        if (map != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

}
