/*
 * Parcelable pairing a dateFrom string with a list of Turnover entries, written as a typed list
 * and read back in the same order through Turnover.CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TurnoverInfo implements Parcelable {
    public String dateFrom;
    public ArrayList<Turnover> amounts;

    public TurnoverInfo(Parcel in) {
        dateFrom = in.readString();
        // Each element is rebuilt by Turnover.CREATOR, so the element type here must match what
        // writeTypedList stored.
        amounts = in.createTypedArrayList(Turnover.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateFrom);
        dest.writeTypedList(amounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TurnoverInfo> CREATOR = new Parcelable.Creator<>() {
        public TurnoverInfo createFromParcel(Parcel in) {
            return new TurnoverInfo(in);
        }

        public TurnoverInfo[] newArray(int size) {
            return new TurnoverInfo[size];
        }
    };
}
