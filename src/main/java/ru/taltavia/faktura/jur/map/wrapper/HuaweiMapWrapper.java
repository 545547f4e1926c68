/*
 * Implements AbstractMap over a HuaweiMap in the same way as the Google wrapper: the listener
 * setters adapt by method reference, settings calls pass through, and camera reads and moves
 * convert between the neutral and Huawei types.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;

public class HuaweiMapWrapper extends AbstractMap {
    public HuaweiMap map;

    public HuaweiMapWrapper(HuaweiMap huaweiMap) {
        this.map = huaweiMap;
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) {
        // A null listener throws NullPointerException, since a bound method reference evaluates
        // its receiver immediately.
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
        // Built on the first call only; later calls return that strategy and ignore any new
        // arguments.
        if (this.clusteringStrategy == null) {
            this.clusteringStrategy = new HuaweiMapClusteringStrategy(map);
            this.clusteringStrategy.mapView = mapView;
            this.clusteringStrategy.mapObjectClickListener = mapObjectClickListener;
        }
        return this.clusteringStrategy;
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Wraps the camera state read at call time in a new object.
        return new HuaweiCameraPosition(map.getCameraPosition());
    }

    @Override
    public void animateCamera(double latitude, double longitude, float zoom) {
        // A null map makes this a no-op instead of throwing.
        if (map != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }
}
