/*
 * Abstract parcelable location result that exposes one Location through getLastLocation.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.location.Location;
import android.os.Parcelable;

public abstract class LocationResultWrapper implements Parcelable {
    public abstract Location getLastLocation();
}
