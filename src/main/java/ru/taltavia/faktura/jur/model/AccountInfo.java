/*
 * A single name and value pair describing an account, parcelled as two strings. Account keeps a
 * list of these and rebuilds it through CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Информация по счету пользователя
 */
public class AccountInfo implements Parcelable {

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public String name;
    public String value;

    /**
     * Reads name then value, the same order writeToParcel uses; swapping the order on either side
     * silently exchanges the two strings.
     */
    public AccountInfo(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
