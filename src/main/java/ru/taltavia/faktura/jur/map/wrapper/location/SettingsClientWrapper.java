/*
 * Abstract settings client whose checkLocationSettings takes a settings request, a
 * GoogleMapFragmentLocationRequestHelper and an OnFailureListener, so each provider runs its own
 * settings check behind one signature.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import ru.taltavia.faktura.jur.map.GoogleMapFragmentLocationRequestHelper;

public abstract class SettingsClientWrapper {
    public abstract void checkLocationSettings(LocationSettingsRequestWrapper requestWrapper,
                                               GoogleMapFragmentLocationRequestHelper googleSettingsSuccessListener, OnFailureListener failureListener);
}
