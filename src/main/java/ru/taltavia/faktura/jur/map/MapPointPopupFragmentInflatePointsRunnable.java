/*
 * Rebuilds the popup's point views. It clears the group, then inflates each point with the
 * description at the same index, so descriptions must be at least as long as points.
 */
package ru.taltavia.faktura.jur.map;

public final class MapPointPopupFragmentInflatePointsRunnable implements Runnable {
    public final MapPointPopupFragment fragment;

    public MapPointPopupFragmentInflatePointsRunnable(MapPointPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.pointsGroup.removeAllViews();
        for (int i = 0; i < fragment.points.size(); i++) {
            fragment.inflatePoint(fragment.points.get(i), fragment.descriptions.get(i), false);
        }
    }
}
