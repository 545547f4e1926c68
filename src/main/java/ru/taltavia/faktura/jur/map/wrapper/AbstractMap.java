/*
 * Map operations stated without naming a provider, so callers can drive either the Google or the
 * Huawei map through one type. Each implementation wraps a native map object, adapts these
 * listener interfaces to the native ones, and builds its own ClusteringStrategy.
 */
package ru.taltavia.faktura.jur.map.wrapper;

public abstract class AbstractMap {
    public interface OnCameraIdleListener {
       void onCameraIdle();
    }
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /**
     * Cached by getClusteringStrategy and null until its first call.
     */
    public ClusteringStrategy clusteringStrategy;
    public abstract void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener);
    public abstract void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener onMyLocationButtonClickListener);
    public abstract void setMyLocationEnabled(boolean b);
    public abstract void setMapToolbarEnabled(boolean b);
    public abstract ClusteringStrategy getClusteringStrategy(AbstractMapView mapView,
                                                             ClusteringStrategy.OnMapObjectClickListener mapObjectClickListener);
    public abstract CameraPosition getCameraPosition();
    public abstract void animateCamera(double latitude, double longitude, float zoom);
}
