/*
 * Forwards a map object click to the listener held by the adapter events listener. The click
 * arrives as a fragment result under the key inputPoint, and a missing entry is forwarded as null.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class MapAdapterEventsListenerMapObjectClickResultListener implements FragmentResultListener {
    public final MapAdapterEventsListener eventsListener;

    public MapAdapterEventsListenerMapObjectClickResultListener(MapAdapterEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        InputPoint point = (InputPoint) bundle.getParcelable("inputPoint");
        eventsListener.listener.onMapObjectClick(point);
    }
}
