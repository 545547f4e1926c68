package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwner;

/**
 * Passes the results that point lists and popups send ("mapObjectClick", "showMapObject",
 * "routePositionClick") on to a MapObjectAdapter.Listener. It registers one handler per key with
 * the fragment manager, and takes the same results when it is registered for them itself.
 */
public class MapAdapterEventsListener implements FragmentResultListener {
    public final MapObjectAdapter.Listener listener;
    private final FragmentResultListener mapObjectClick = new MapAdapterEventsListenerMapObjectClickResultListener(this);
    private final FragmentResultListener showMapObject = new MapAdapterEventsListenerShowMapObjectResultListener(this);
    private final FragmentResultListener routePositionClick = new MapAdapterEventsListenerRoutePositionResultListener(this);

    public MapAdapterEventsListener(FragmentManager fragmentManager, LifecycleOwner owner, MapObjectAdapter.Listener listener) {
        this.listener = listener;
        fragmentManager.setFragmentResultListener("mapObjectClick", owner, mapObjectClick);
        fragmentManager.setFragmentResultListener("showMapObject", owner, showMapObject);
        fragmentManager.setFragmentResultListener("routePositionClick", owner, routePositionClick);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        switch (requestKey) {
            case "mapObjectClick":
                mapObjectClick.onFragmentResult(requestKey, result);
                break;
            case "showMapObject":
                showMapObject.onFragmentResult(requestKey, result);
                break;
            case "routePositionClick":
                routePositionClick.onFragmentResult(requestKey, result);
                break;
        }
    }
}
