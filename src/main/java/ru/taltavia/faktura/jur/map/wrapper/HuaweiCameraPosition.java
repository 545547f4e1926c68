/*
 * Adapts a Huawei CameraPosition to the neutral type by reading its zoom field; the native object
 * is kept as given.
 */
package ru.taltavia.faktura.jur.map.wrapper;

public class HuaweiCameraPosition extends CameraPosition {

    public final com.huawei.hms.maps.model.CameraPosition cameraPosition;

    public HuaweiCameraPosition(com.huawei.hms.maps.model.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public float zoom() {
        return cameraPosition.zoom;
    }
}
