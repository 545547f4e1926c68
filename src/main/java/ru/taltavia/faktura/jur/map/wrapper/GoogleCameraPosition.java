/*
 * Adapts a Google Maps CameraPosition to the neutral type by reading its zoom field; the native
 * object is kept as given.
 */
package ru.taltavia.faktura.jur.map.wrapper;

public class GoogleCameraPosition extends CameraPosition {

    public final com.google.android.gms.maps.model.CameraPosition cameraPosition;

    public GoogleCameraPosition(com.google.android.gms.maps.model.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public float zoom() {
        return cameraPosition.zoom;
    }
}
