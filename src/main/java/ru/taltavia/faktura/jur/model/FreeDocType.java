/*
 * Holds a free document type's id and name and moves them through a Parcel in a fixed order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Тип свободного документа
 */
public class FreeDocType implements Parcelable {
    public long id;
    public String name;

    /**
     * Reads id, then name, the order writeToParcel uses. Changing one order without the other
     * mixes up the fields.
     */
    public FreeDocType(Parcel in) {
        id = in.readLong();
        // A null name written by writeString reads back as null.
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FreeDocType> CREATOR = new Creator<FreeDocType>() {
        @Override
        public FreeDocType createFromParcel(Parcel in) {
            return new FreeDocType(in);
        }

        @Override
        public FreeDocType[] newArray(int size) {
            return new FreeDocType[size];
        }
    };
}
