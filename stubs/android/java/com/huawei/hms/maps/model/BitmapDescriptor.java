// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.BitmapDescriptor (HMS Core is not served).
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
