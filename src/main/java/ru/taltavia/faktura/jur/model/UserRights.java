/*
 * Parcelable pair of an organisation id and an admin flag, written and read in the same order as a
 * long followed by a single byte.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRights implements Parcelable {
    public Long orgId;
    public boolean admin;

    public UserRights(Parcel in) {
        orgId = in.readLong();
        // The flag is stored as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        admin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orgId);
        dest.writeByte((byte) (admin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserRights> CREATOR = new Parcelable.Creator<>() {
        public UserRights createFromParcel(Parcel in) {
            return new UserRights(in);
        }

        public UserRights[] newArray(int size) {
            return new UserRights[size];
        }
    };
}
