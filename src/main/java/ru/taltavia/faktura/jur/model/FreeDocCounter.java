/*
 * Holds counts of free-form documents, total and urgent, for one group identified by id and name,
 * and makes them parcelable for passing between Android components.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Счетчик свободных документов
 */

public class FreeDocCounter implements Parcelable {
    /**
     * The Parcel constructor and writeToParcel handle these four fields in declaration order: two
     * ints, a long, then a string. Changing one side without the other misaligns every later read.
     */
    public int count;
    public int countUrgent;
    public long groupId;
    public String groupName;

    public FreeDocCounter(Parcel in) {
        count = in.readInt();
        countUrgent = in.readInt();
        groupId = in.readLong();
        groupName = in.readString();
    }

    public static final Creator<FreeDocCounter> CREATOR = new Creator<FreeDocCounter>() {
        @Override
        public FreeDocCounter createFromParcel(Parcel in) {
            return new FreeDocCounter(in);
        }

        @Override
        public FreeDocCounter[] newArray(int size) {
            return new FreeDocCounter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(countUrgent);
        dest.writeLong(groupId);
        dest.writeString(groupName);
    }
}
