/*
 * Handles a tap on the Huawei my-location button. When the fragment does not hold location
 * permission, it asks for fine location through FileUtils.softCheckPermission.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import com.huawei.hms.maps.HuaweiMap;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.map.GoogleMapFragmentMyLocationButtonListener;
import ru.taltavia.faktura.jur.utils.FileUtils;

public final class HuaweiMapWrapperMyLocationButtonClickListener implements HuaweiMap.OnMyLocationButtonClickListener {
    public final AbstractMap.OnMyLocationButtonClickListener listener;

    public HuaweiMapWrapperMyLocationButtonClickListener(AbstractMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener) {
        this.listener = onMyLocationButtonClickListener;
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        // The listener must be a GoogleMapFragmentMyLocationButtonListener; its fragment field holds
        // the fragment.
        GoogleMapFragment fragment = ((GoogleMapFragmentMyLocationButtonListener) this.listener).fragment;
        // hasLocationPermission is the fragment's own flag; once it is true, the permission
        // request is skipped on every tap.
        if (!fragment.hasLocationPermission) {
            FileUtils.softCheckPermission(fragment, "android.permission.ACCESS_FINE_LOCATION");
        }
        // Returning false does not consume the click, so the map SDK still runs its own
        // my-location button handling after the permission check.
        return false;
    }
}
