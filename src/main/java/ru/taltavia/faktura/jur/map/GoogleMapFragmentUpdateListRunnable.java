/*
 * Refreshes the map fragment's list views from the points that a background load has published. It
 * acts only when no load is in progress. It then shows either the list with a new adapter or the
 * empty view, and hides the progress view in both cases.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class GoogleMapFragmentUpdateListRunnable implements Runnable {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentUpdateListRunnable(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // A non-null pointsThread means a load is still running, so this run changes nothing.
        if (fragment.pointsThread == null) {
            fragment.updatePoints();
            ArrayList<InputPoint> points = fragment.points;
            if (points != null && !points.isEmpty()) {
                RecyclerView recyclerView = fragment.recyclerView;
                // A fresh adapter is built on every refresh instead of updating the old one.
                recyclerView.setAdapter(new MapObjectAdapter(fragment.points, fragment, recyclerView.getContext()));
                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.emptyView.setVisibility(View.GONE);
            } else {
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
            fragment.progressView.setVisibility(View.GONE);
        }
    }
}
