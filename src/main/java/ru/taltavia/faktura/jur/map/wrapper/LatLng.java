package ru.taltavia.faktura.jur.map.wrapper;

/**
 * Coordinates in degrees that depend on neither map SDK.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
