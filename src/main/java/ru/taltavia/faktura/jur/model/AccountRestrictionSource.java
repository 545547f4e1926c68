/*
 * A code and name pair naming where an account restriction comes from. It is parcelled as two
 * strings, and the constructor reads them in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountRestrictionSource implements Parcelable {

    public static final Creator<AccountRestrictionSource> CREATOR = new Creator<AccountRestrictionSource>() {
        @Override
        public AccountRestrictionSource createFromParcel(Parcel in) {
            return new AccountRestrictionSource(in);
        }

        @Override
        public AccountRestrictionSource[] newArray(int size) {
            return new AccountRestrictionSource[size];
        }
    };

    public String code;
    public String name;

    /**
     * Both strings may be null after reading, since writeString passes null through.
     */
    public AccountRestrictionSource(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
