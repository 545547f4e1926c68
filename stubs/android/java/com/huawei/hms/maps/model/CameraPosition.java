// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.CameraPosition (HMS Core is not served).
package com.huawei.hms.maps.model;

/**
 * Where the camera looks: the point in the view centre and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
