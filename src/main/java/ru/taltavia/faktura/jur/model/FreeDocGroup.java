/*
 * Represents a named group of free-form documents with its available document types and its total
 * and urgent counts, parcelable for passing between Android components. The Parcel constructor and
 * writeToParcel keep the same order: id, name, the typed list of FreeDocType, then the two counts.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Группа свободных документов
 */

public class FreeDocGroup implements Parcelable {
    public long id;
    public String name;
    public ArrayList<FreeDocType> types;
    public int count;
    public int countUrgent;

    public FreeDocGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // createTypedArrayList rebuilds each type through FreeDocType.CREATOR, and a null list
        // written by writeTypedList comes back as null.
        types = in.createTypedArrayList(FreeDocType.CREATOR);
        count = in.readInt();
        countUrgent = in.readInt();
    }

    public static final Creator<FreeDocGroup> CREATOR = new Creator<FreeDocGroup>() {
        @Override
        public FreeDocGroup createFromParcel(Parcel in) {
            return new FreeDocGroup(in);
        }

        @Override
        public FreeDocGroup[] newArray(int size) {
            return new FreeDocGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeTypedList(types);
        dest.writeInt(count);
        dest.writeInt(countUrgent);
    }
}
