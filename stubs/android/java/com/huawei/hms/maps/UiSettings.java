// Stand-in for Huawei's SDK class com.huawei.hms.maps.UiSettings (HMS Core is not served).
package com.huawei.hms.maps;

/**
 * The map's on-screen controls. The stand-in draws no toolbar, so the flag is only kept.
 */
public final class UiSettings {
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
