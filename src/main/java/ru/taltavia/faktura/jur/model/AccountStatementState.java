/*
 * Holds the date string of the last statement update and a flag telling whether the statement has
 * expired. Both values travel through an Android Parcel: writeToParcel writes the string and then
 * one byte, and the Parcel constructor reads them back in the same order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountStatementState implements Parcelable {
    public String lastStatementUpdate;
    public boolean statementExpired;

    public AccountStatementState(Parcel in) {
        lastStatementUpdate = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        statementExpired = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastStatementUpdate);
        dest.writeByte((byte) (statementExpired ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountStatementState> CREATOR = new Creator<AccountStatementState>() {
        @Override
        public AccountStatementState createFromParcel(Parcel in) {
            return new AccountStatementState(in);
        }

        @Override
        public AccountStatementState[] newArray(int size) {
            return new AccountStatementState[size];
        }
    };
}
