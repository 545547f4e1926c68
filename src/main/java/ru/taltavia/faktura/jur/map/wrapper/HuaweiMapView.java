/*
 * Wraps a Huawei MapView in an AbstractMapView. inflateMapView creates and adds the inner view,
 * and getMapAsync adapts the ready callback through HuaweiMapViewMapReadyCallback. Each lifecycle
 * call is passed straight to the inner view. inflateMapView must run before any other method,
 * since they all use mapView.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.maps.MapView;

/**
 * Hosts a Huawei MapView, which only works if every lifecycle method below is forwarded to it.
 */
public class HuaweiMapView extends AbstractMapView {
    /**
     * Null until inflateMapView runs.
     */
    public MapView mapView;

    @Override
    public void inflateMapView() {
        // Each call makes and adds a new MapView with this view's context.
        mapView = new MapView(getContext());
        addView(mapView);
    }

    /**
     * Does not create the inner map; inflateMapView does that.
     */
    public HuaweiMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes straight to the inner map and is reported consumed.
        mapView.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback onMapReadyWrapperCallback) {
        // The wrapping callback gives the caller a HuaweiMapWrapper instead of a HuaweiMap. The
        // callback passed in must be a GoogleMapFragment, because HuaweiMapViewMapReadyCallback
        // casts it.
        mapView.getMapAsync(new HuaweiMapViewMapReadyCallback(onMapReadyWrapperCallback));
    }

    @Override
    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }
}
