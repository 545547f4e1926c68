/*
 * Clusters InputPoint items on a Google map through a ClusterManager from the maps utility
 * library. init builds the manager from the measured size of mapView, so mapView must be set and
 * laid out first. updatePoints then replaces the items and reclusters, and onCameraIdle lets the
 * manager recluster after the camera moves. Tapping a cluster zooms in toward it.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.map.BankObjectsRenderer;
import ru.taltavia.faktura.jur.map.InputPoint;
import ru.taltavia.faktura.jur.map.ZoomViewBasedAlgorithm;

public class GoogleMapClusteringStrategy extends ClusteringStrategy
        implements ClusterManager.OnClusterClickListener<InputPoint> {
    /**
     * Null until init runs; updatePoints uses it without a check, so init must come first.
     */
    public ClusterManager<InputPoint> clusterManager;
    public final GoogleMap map;

    public GoogleMapClusteringStrategy(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void onCameraIdle() {
        if (clusterManager != null) {
            clusterManager.onCameraIdle();
        }
    }

    @Override
    public void updatePoints(ArrayList<InputPoint> points) {
        if(map != null) {
            clusterManager.clearItems();
            if (points != null) {
                clusterManager.addItems(points);
            }
            clusterManager.cluster();
        }
    }

    // Zooms in to at least minZoom, never zooms out
    public final void animateCamera(LatLng latLng, float minZoom) {
        if(map != null) {
            // Example: at zoom 12 with minZoom 15 the camera goes to 15; at zoom 17 it stays at 17
            // and only recenters.
            float newZoom = Math.max(minZoom, map.getCameraPosition().zoom);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, newZoom));
        }
    }

    @Override
    public boolean onClusterClick(Cluster<InputPoint> cluster) {
        animateCamera(cluster.getPosition(), ZoomViewBasedAlgorithm.MAX_DISTANCE_ZOOM_LEVEL);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public void init() {
        clusterManager = new ClusterManager<>(mapView.getContext(), map);
        clusterManager.setAlgorithm(new ZoomViewBasedAlgorithm<>(mapView.getMeasuredWidth(), mapView.getMeasuredHeight()));
        clusterManager.setRenderer(new BankObjectsRenderer(mapView.getContext(), map, clusterManager));
        clusterManager.setOnClusterClickListener(this);

        map.setOnMarkerClickListener(clusterManager);
    }
}
