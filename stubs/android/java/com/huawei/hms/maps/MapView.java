// Stand-in for Huawei's SDK class com.huawei.hms.maps.MapView (HMS Core is not served).
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;

/**
 * The view of one HuaweiMap. It draws no tiles; it hands out its map, keeps the camera across
 * saved state and turns taps into map clicks.
 */
public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "hms_map_camera";
    private final HuaweiMap map = new HuaweiMap();
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    /**
     * Hands the map to the callback on the main thread, after the current message.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedState) {
        double[] camera = savedState != null ? savedState.getDoubleArray(CAMERA_KEY) : null;
        if (camera != null) {
            map.animateCamera(new CameraUpdate(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2])));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_KEY, new double[]{position.target.latitude, position.target.longitude, position.zoom});
    }

    // Without tiles or a renderer there is nothing to start, pause or free in these steps.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.onTap(event.getX(), event.getY(), getWidth(), getHeight(), getResources().getDisplayMetrics().density);
        }
        return true;
    }
}
