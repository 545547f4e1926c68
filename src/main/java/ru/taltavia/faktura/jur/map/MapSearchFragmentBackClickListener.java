/*
 * Passes a click on the search screen's back control to the hosting activity's back handling. When
 * the fragment has no activity, nothing happens.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;

public final class MapSearchFragmentBackClickListener implements View.OnClickListener {
    public final MapSearchFragment fragment;

    public MapSearchFragmentBackClickListener(MapSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
