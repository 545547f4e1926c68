package ru.taltavia.faktura.jur.map.wrapper.location;

import ru.taltavia.faktura.jur.map._$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA;

public abstract class SettingsClientWrapper {
    /**
     * On success the listener clears the fragment's settings-failed flag and starts location
     * updates.
     */
    public abstract void checkLocationSettings(LocationSettingsRequestWrapper requestWrapper,
                                               _$$Lambda$GoogleMapFragment$LeHHJZPVCJNHEei_s__jihWRhfA googleSettingsSuccessListener, OnFailureListener failureListener);
}
