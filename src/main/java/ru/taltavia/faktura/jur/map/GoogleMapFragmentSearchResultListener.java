/*
 * Stores the search text returned by the search screen in the fragment. It only sets the field and
 * starts no refresh itself.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class GoogleMapFragmentSearchResultListener implements FragmentResultListener {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentSearchResultListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing key stores null.
        fragment.searchQuery = bundle.getString("my_search_substring_key");
    }
}
