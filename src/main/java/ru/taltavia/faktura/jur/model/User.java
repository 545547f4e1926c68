/*
 * Holds the signed-in user's id, name, client id and per-organization rights, and carries them
 * through a Parcel. Field order in the constructor must match writeToParcel.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Пользователь, вошедший в приложение
 */
public class User implements Parcelable {
    public long id;
    public String userName;
    /**
     * Идентификатор клиента в АБС банка
     */
    public String absClientId;
    /**
     * Права пользователя в организациях
     */
    public ArrayList<UserRights> corpRightsList;

    public User(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        absClientId = in.readString();
        // The rights list is rebuilt with UserRights.CREATOR, and a null list written by
        // writeTypedList reads back as null.
        corpRightsList = in.createTypedArrayList(UserRights.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(absClientId);
        // Must stay last, because the constructor reads the list after the two strings.
        dest.writeTypedList(corpRightsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
