// Stand-in for Huawei's SDK class com.huawei.hms.maps.CameraUpdate (HMS Core is not served).
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
