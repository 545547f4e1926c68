/*
 * Parcelable holder of an account id with debit and credit amounts, rebuilt by CREATOR through the
 * Parcel constructor; writeToParcel and that constructor must keep the same order: long, then
 * debit string, then credit string.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Turnover implements Parcelable {
    public long accountId;
    public BigDecimal debitAmount;
    public BigDecimal creditAmount;

    public Turnover(Parcel in) {
        accountId = in.readLong();
        // Amounts travel as strings so each BigDecimal comes back with its exact value and scale;
        // a null string stands for a missing amount.
        final String debit = in.readString();
        debitAmount = debit == null ? null : new BigDecimal(debit);
        final String credit = in.readString();
        creditAmount = credit == null ? null : new BigDecimal(credit);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(debitAmount == null ? null : debitAmount.toString());
        dest.writeString(creditAmount == null ? null : creditAmount.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Turnover> CREATOR = new Parcelable.Creator<>() {
        public Turnover createFromParcel(Parcel in) {
            return new Turnover(in);
        }

        public Turnover[] newArray(int size) {
            return new Turnover[size];
        }
    };
}
