package ru.taltavia.faktura.jur.map;

import ru.taltavia.faktura.jur.map.wrapper.AbstractMap;
import ru.taltavia.faktura.jur.utils.FileUtils;

/**
 * The my-location button of the map: asks for the location permission when it is missing.
 */
public final class GoogleMapFragmentMyLocationButtonListener implements AbstractMap.OnMyLocationButtonClickListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentMyLocationButtonListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        if (!fragment.hasLocationPermission) {
            // Permission is only asked for here. The button click itself is not blocked.
            FileUtils.softCheckPermission(fragment, "android.permission.ACCESS_FINE_LOCATION");
        }
        // Returning false lets the map keep its default my-location behaviour.
        return false;
    }
}
