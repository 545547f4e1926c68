/*
 * Places InputPoint markers on a map for one provider; mapView and mapObjectClickListener are set
 * by the map wrappers when they create the strategy.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.map.InputPoint;

public abstract class ClusteringStrategy {
    public abstract void init();
    public interface OnMapObjectClickListener {

    }

    public AbstractMapView mapView;
    public OnMapObjectClickListener mapObjectClickListener;

    public abstract void onCameraIdle();
    public abstract void updatePoints(ArrayList<InputPoint> points);
}
