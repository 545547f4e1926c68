/*
 * Shows InputPoint items on a Huawei map as separate markers flagged clusterable for the map's own
 * clustering, so init and onCameraIdle have nothing to do. Each updatePoints call rebuilds every
 * marker from the given list.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.map.InputPoint;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class HuaweiMapClusteringStrategy extends ClusteringStrategy {

    public final HuaweiMap huaweiMap;
    public List<InputPoint> points;

    public HuaweiMapClusteringStrategy(HuaweiMap huaweiMap) {
        this.huaweiMap = huaweiMap;
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void updatePoints(ArrayList<InputPoint> points) {
        // The list is kept by reference for the click listener.
        this.points = points;
        if (huaweiMap != null) {
            // clear removes everything drawn on the map, not only the markers added here.
            huaweiMap.clear();
            // A null list (the map is ready before the points are loaded) leaves the map empty.
            if (points != null) for (InputPoint point : points) {
                // Each marker's icon is built from the point type's pointer and icon, using the
                // application context.
                huaweiMap.addMarker(new MarkerOptions().position(new LatLng(point.getPosition().latitude, point.getPosition().longitude)).title(point.name).icon(BitmapDescriptorFactory.fromBitmap(UiUtils.createMapIcon(point.type.pointer, point.type.icon, FakturaApp.getContext()))).clusterable(true));
            }
            // A new listener replaces the previous one on every call.
            huaweiMap.setOnMarkerClickListener(new HuaweiMapClusteringStrategyMarkerClickListener(this));
        }
    }

    @Override
    public void init() {

    }
}
