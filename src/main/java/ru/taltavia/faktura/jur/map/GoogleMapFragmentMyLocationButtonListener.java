package ru.taltavia.faktura.jur.map;

import ru.taltavia.faktura.jur.map.wrapper.AbstractMap;

/**
 * Only keeps a reference to the fragment and declares no methods of its own.
 */
public final class GoogleMapFragmentMyLocationButtonListener implements AbstractMap.OnMyLocationButtonClickListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentMyLocationButtonListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }
}
