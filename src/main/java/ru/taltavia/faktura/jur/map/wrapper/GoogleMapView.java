/*
 * Hosts a Google MapView inside the frame and forwards the host's lifecycle calls and all touch
 * events to it. getMapAsync wraps the ready GoogleMap in a GoogleMapWrapper before passing it on.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapView;

public class GoogleMapView extends AbstractMapView {
    /**
     * Assigned by inflateMapView during the superclass constructor; it must keep no initializer,
     * because field initializers run afterwards and would reset it to null.
     */
    public MapView mapView;

    @Override
    public void inflateMapView() {
        mapView = new MapView(getContext());
        addView(mapView);
    }

    public GoogleMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes straight to the inner view and is reported as consumed, so the frame's
        // own dispatch to its children is skipped.
        mapView.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback onMapReadyWrapperCallback) {
        mapView.getMapAsync(googleMap -> {
            // A new wrapper is made on each callback.
            GoogleMapWrapper googleMapWrapper = new GoogleMapWrapper(googleMap);
            onMapReadyWrapperCallback.onMapReady(googleMapWrapper);
        });
    }

    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
    }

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

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
        mapView.onStop();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        mapView.onTouchEvent(motionEvent);
        return true;
    }
}
