// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.LatLng (HMS Core is not served).
package com.huawei.hms.maps.model;

/**
 * A point on the map in degrees. Equal coordinates make equal points.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
