// Stand-in for Huawei's SDK class com.huawei.hms.maps.OnMapReadyCallback (HMS Core is not served).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
