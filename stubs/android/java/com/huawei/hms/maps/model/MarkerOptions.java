// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.MarkerOptions (HMS Core is not served).
package com.huawei.hms.maps.model;

/**
 * What HuaweiMap.addMarker draws: position, title, icon and whether the SDK may cluster it.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean clusterable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions clusterable(boolean clusterable) {
        this.clusterable = clusterable;
        return this;
    }
}
