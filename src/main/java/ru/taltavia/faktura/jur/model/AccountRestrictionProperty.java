/*
 * Holds the information and recommendation texts of an account restriction, plus the restriction's
 * source. They are parcelled in the order information, recommendation, source.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountRestrictionProperty implements Parcelable {

    public static final Creator<AccountRestrictionProperty> CREATOR = new Creator<AccountRestrictionProperty>() {
        @Override
        public AccountRestrictionProperty createFromParcel(Parcel in) {
            return new AccountRestrictionProperty(in);
        }

        @Override
        public AccountRestrictionProperty[] newArray(int size) {
            return new AccountRestrictionProperty[size];
        }
    };

    public String information;
    public String recommendation;
    public AccountRestrictionSource restrictionSource;

    public AccountRestrictionProperty(Parcel in) {
        information = in.readString();
        recommendation = in.readString();
        // The source is a nested Parcelable. A null source is written as null and read back as
        // null, so callers must check it before using code or name.
        restrictionSource = in.readParcelable(AccountRestrictionSource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(information);
        dest.writeString(recommendation);
        dest.writeParcelable(restrictionSource, flags);
    }
}
