/*
 * Permission flags of one account, parcelled as five bytes. The parcel order is statement request,
 * forwarding, signing, responsibility, then commission request, which differs from the field
 * declaration order. Every value is a bare byte, so a mismatch between the constructor and
 * writeToParcel would silently swap flags instead of failing.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Настройки счета
 */
public class AccountSettings implements Parcelable {
    public static final Creator<AccountSettings> CREATOR = new Creator<AccountSettings>() {
        @Override
        public AccountSettings createFromParcel(Parcel in) {
            return new AccountSettings(in);
        }

        @Override
        public AccountSettings[] newArray(int size) {
            return new AccountSettings[size];
        }
    };

    public boolean commissionRequestAllow;
    public boolean forwardingAllowed;
    public boolean responsibleForAccount;
    public boolean signingAllowed;
    public boolean statementRequestAllow;

    public AccountSettings(Parcel in) {
        // Any non-zero byte reads as true, while writeToParcel writes only 1 or 0.
        statementRequestAllow = in.readByte() != 0;
        forwardingAllowed = in.readByte() != 0;
        signingAllowed = in.readByte() != 0;
        responsibleForAccount = in.readByte() != 0;
        commissionRequestAllow = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (statementRequestAllow ? 1 : 0));
        dest.writeByte((byte) (forwardingAllowed ? 1 : 0));
        dest.writeByte((byte) (signingAllowed ? 1 : 0));
        dest.writeByte((byte) (responsibleForAccount ? 1 : 0));
        dest.writeByte((byte) (commissionRequestAllow ? 1 : 0));
    }
}
