// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.Marker (HMS Core is not served).
package com.huawei.hms.maps.model;

/**
 * A marker on the map, made from the options it was added with.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
