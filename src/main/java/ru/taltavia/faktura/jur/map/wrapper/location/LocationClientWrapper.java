/*
 * Abstract location client through which callers start and stop location updates using only
 * wrapper types and this package's own OnFailureListener.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.os.Looper;

public abstract class LocationClientWrapper {
    public abstract void requestLocationUpdates(LocationRequestWrapper requestWrapper, LocationCallbackWrapper callbackWrapper,
                                                Looper looper, OnFailureListener listener);

    public abstract void removeLocationUpdates(LocationCallbackWrapper callbackWrapper);
}
