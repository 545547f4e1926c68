/*
 * A bank's name and bic, parcelled in that order, whose identity is the bic alone.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapBankInfo implements Parcelable {

    public String name;
    public String bic;

    public MapBankInfo(String name, String bic) {
        this.name = name;
        this.bic = bic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapBankInfo)) return false;

        MapBankInfo mapBankInfo = (MapBankInfo) o;

        return bic.equals(mapBankInfo.bic);
    }

    @Override
    public int hashCode() {
        return bic.hashCode();
    }

    /**
     * The constructor is private, so outside this class, instances are rebuilt from a Parcel only
     * through CREATOR.
     */
    private MapBankInfo(Parcel in) {
        name = in.readString();
        bic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(bic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapBankInfo> CREATOR = new Creator() {
        @Override
        public MapBankInfo createFromParcel(Parcel in) { return new MapBankInfo(in); }

        @Override
        public MapBankInfo[] newArray(int size) { return new MapBankInfo[size]; }
    };
}
