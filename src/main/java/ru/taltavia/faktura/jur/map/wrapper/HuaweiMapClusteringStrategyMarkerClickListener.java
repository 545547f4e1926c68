/*
 * Handles a tap on a Huawei map marker by finding the marker's point by name among the strategy's
 * points and opening a MapPointPopupFragment for it through the fragment.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map.InputPoint;
import ru.taltavia.faktura.jur.map.MapPointPopupFragment;

public final class HuaweiMapClusteringStrategyMarkerClickListener implements HuaweiMap.OnMarkerClickListener {
    public final HuaweiMapClusteringStrategy strategy;

    public HuaweiMapClusteringStrategyMarkerClickListener(HuaweiMapClusteringStrategy huaweiMapClusteringStrategy) {
        this.strategy = huaweiMapClusteringStrategy;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        ClusteringStrategy.OnMapObjectClickListener mapObjectClickListener = strategy.mapObjectClickListener;
        String title = marker.getTitle();
        // the marker title holds the name of its point
        InputPoint point = null;
        // In this linear search the first point whose name equals the title wins, and with no
        // match point stays null.
        for (InputPoint candidate : strategy.points) {
            if (title.equals(candidate.name)) {
                point = candidate;
                break;
            }
        }
        GoogleMapFragment fragment = (GoogleMapFragment) mapObjectClickListener;
        // The click listener is taken to be a GoogleMapFragment, and the second popup argument is
        // false only on the first tab.
        boolean notFirstTab = fragment.tabLayout.getSelectedTabPosition() != 0;
        ArrayList<InputPoint> selectedPoints = new ArrayList<>(1);
        selectedPoints.add(point);
        fragment.popupClick(MapPointPopupFragment.newInstance(selectedPoints, notFirstTab));
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }
}
