// Stand-in for Huawei's SDK class com.huawei.hms.maps.model.BitmapDescriptorFactory (HMS Core is not
// served).
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
