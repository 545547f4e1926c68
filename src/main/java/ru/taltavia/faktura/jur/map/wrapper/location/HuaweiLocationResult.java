/*
 * Wraps an HMS LocationResult so it can travel as a LocationResultWrapper and pass through a
 * Parcel. writeToParcel writes the wrapped result as a single nested parcelable. The Parcel
 * constructor, reached through CREATOR, reads it back the same way, using the LocationResult class
 * loader so the HMS class resolves.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.location.LocationResult;

public class HuaweiLocationResult extends LocationResultWrapper {
    public static final Parcelable.Creator<HuaweiLocationResult> CREATOR = new Parcelable.Creator<HuaweiLocationResult>() {
        @Override
        public HuaweiLocationResult createFromParcel(Parcel parcel) {
            return new HuaweiLocationResult(parcel);
        }

        @Override
        public HuaweiLocationResult[] newArray(int i) {
            return new HuaweiLocationResult[i];
        }
    };
    public final LocationResult locationResult;

    public HuaweiLocationResult(LocationResult locationResult) {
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

    public HuaweiLocationResult(Parcel in) {
        this.locationResult = (LocationResult) in.readParcelable(LocationResult.class.getClassLoader());
    }

    @Override
    public Location getLastLocation() {
        // Delegates straight to the wrapped result, so whatever HMS returns here, including null,
        // reaches the caller unchanged.
        return this.locationResult.getLastLocation();
    }
}
