package ru.taltavia.faktura.jur.map;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;

public class ZoomViewBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalViewBasedAlgorithm<T> {
	public ZoomViewBasedAlgorithm(int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
	}

	@Override
	public double getZoomSpecificSpan(int zoom) {
		// The span halves with each zoom level and steps down at zoom 16 and 18. For example, zoom
		// 16 gives 25 / 65536 / 256 ≈ 1.5e-6.
		int tilesPerSide = zoom >= 18 ? 10 : (zoom >= 16 ? 25 : 50);
		return tilesPerSide / Math.pow(2, zoom) / 256;
	}

}
