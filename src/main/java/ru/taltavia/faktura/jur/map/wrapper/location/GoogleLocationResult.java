/*
 * Wraps a Google LocationResult so it can travel as a LocationResultWrapper and pass through a
 * Parcel. writeToParcel stores the wrapped result as one nested parcelable. The Parcel
 * constructor, reached through CREATOR, reads it back in the same single step, so the two must
 * stay in step.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationResult;

public class GoogleLocationResult extends LocationResultWrapper {
    public static final Parcelable.Creator<GoogleLocationResult> CREATOR = new Parcelable.Creator<GoogleLocationResult>() {
        @Override
        public GoogleLocationResult createFromParcel(Parcel parcel) {
            return new GoogleLocationResult(parcel);
        }

        @Override
        public GoogleLocationResult[] newArray(int i) {
            return new GoogleLocationResult[i];
        }
    };
    public final LocationResult locationResult;

    public GoogleLocationResult(LocationResult locationResult) {
        this.locationResult = locationResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.locationResult, flags);
    }

    public GoogleLocationResult(Parcel in) {
        // The class loader is taken from LocationResult so that the Play services class can be
        // found while unparcelling.
        this.locationResult = (LocationResult) in.readParcelable(LocationResult.class.getClassLoader());
    }

    @Override
    public Location getLastLocation() {
        return this.locationResult.getLastLocation();
    }
}
