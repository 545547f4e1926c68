/*
 * Receives the filter chosen on another screen through the fragment result API and hands it to the
 * map fragment. The filter must be stored under the key filter_value.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class GoogleMapFragmentFilterResultListener implements FragmentResultListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentFilterResultListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A bundle without that key yields null from getParcelable, and the null is passed on
        // unchecked.
        fragment.setFilter((Filter) bundle.getParcelable("filter_value"));
    }
}
