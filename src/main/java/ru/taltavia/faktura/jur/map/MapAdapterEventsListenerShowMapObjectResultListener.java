/*
 * Asks the adapter events listener's listener to show the map object delivered under the key
 * inputPoint. A missing entry is passed on as null.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class MapAdapterEventsListenerShowMapObjectResultListener implements FragmentResultListener {
    public final MapAdapterEventsListener eventsListener;

    public MapAdapterEventsListenerShowMapObjectResultListener(MapAdapterEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        InputPoint point = (InputPoint) bundle.getParcelable("inputPoint");
        eventsListener.listener.showMapObject(point);
    }
}
