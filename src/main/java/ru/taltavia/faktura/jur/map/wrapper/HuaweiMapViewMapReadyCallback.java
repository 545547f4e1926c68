/*
 * Adapts the Huawei map SDK's ready callback to the app's map abstraction. The HuaweiMap is
 * wrapped in a HuaweiMapWrapper and handed to the fragment.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;

public final class HuaweiMapViewMapReadyCallback implements OnMapReadyCallback {
    public final AbstractMapView.OnMapReadyCallback callback;

    public HuaweiMapViewMapReadyCallback(AbstractMapView.OnMapReadyCallback onMapReadyCallback) {
        this.callback = onMapReadyCallback;
    }

    @Override
    public final void onMapReady(HuaweiMap huaweiMap) {
        // The callback is then cast to GoogleMapFragment, so any other
        // AbstractMapView.OnMapReadyCallback passed in throws ClassCastException.
        HuaweiMapWrapper wrapper = new HuaweiMapWrapper(huaweiMap);
        ((GoogleMapFragment) this.callback).onMapReady(wrapper);
    }
}
