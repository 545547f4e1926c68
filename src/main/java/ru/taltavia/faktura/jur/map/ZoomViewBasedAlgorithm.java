package ru.taltavia.faktura.jur.map;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;

import java.util.Set;

public class ZoomViewBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalViewBasedAlgorithm<T> {
	/**
	 * From this zoom on the span is at its smallest, so a cluster tap zooms in at least this far.
	 */
	public static final float MAX_DISTANCE_ZOOM_LEVEL = 18f;

	public ZoomViewBasedAlgorithm(int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
	}

	public double getZoomSpecificSpan(int zoom) {
		// The span halves with each zoom level and steps down at zoom 16 and 18. For example, zoom
		// 16 gives 25 / 65536 / 256 ≈ 1.5e-6.
		int tilesPerSide = zoom >= 18 ? 10 : (zoom >= 16 ? 25 : 50);
		return tilesPerSide / Math.pow(2, zoom) / 256;
	}

	@Override
	public Set<? extends Cluster<T>> getClusters(float zoom) {
		// maps-utils 2.x takes the span as max distance / 2^zoom / 256, so the span above is passed
		// in as that distance.
		int discreteZoom = (int) zoom;
		setMaxDistanceBetweenClusteredItems((int) Math.round(getZoomSpecificSpan(discreteZoom) * Math.pow(2, discreteZoom) * 256));
		return super.getClusters(zoom);
	}

}
