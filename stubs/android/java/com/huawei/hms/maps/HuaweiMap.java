// Stand-in for Huawei's SDK class com.huawei.hms.maps.HuaweiMap (HMS Core is not served).
package com.huawei.hms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its markers, camera and listeners. A camera move reports idle
 * after the current message, and taps on the MapView reach the marker and my-location listeners.
 */
public class HuaweiMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    HuaweiMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /**
     * A tap at (x, y) pixels of a width × height view. The my-location button sits in the top right
     * 48 dp square while my location is enabled. Otherwise the topmost marker within 24 dp is
     * clicked; when its listener does not consume the click the camera centres on it.
     */
    void onTap(float x, float y, int width, int height, float density) {
        float button = 48 * density;
        if (myLocationEnabled && x >= width - button && y <= button) {
            // as in the SDK, a click the listener does not consume centres the camera on the device
            Location here = FusedLocationProviderClient.currentLocation();
            if ((onMyLocationButtonClickListener == null || !onMyLocationButtonClickListener.onMyLocationButtonClick())
                    && here != null) {
                animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(here.getLatitude(), here.getLongitude()), cameraPosition.zoom));
            }
            return;
        }
        // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double scale = 256 * density * Math.pow(2, cameraPosition.zoom);
        double centreX = worldX(cameraPosition.target) * scale - width / 2.0;
        double centreY = worldY(cameraPosition.target) * scale - height / 2.0;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double dx = worldX(marker.getPosition()) * scale - centreX - x;
            double dy = worldY(marker.getPosition()) * scale - centreY - y;
            if (Math.hypot(dx, dy) <= button / 2) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
                return;
            }
        }
    }

    private static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
