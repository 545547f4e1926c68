/*
 * Parcelable total for one date and currency with debit and credit sums, written and read in the
 * order date, currency, debit, credit, so both sides must change together.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TurnoverTotal implements Parcelable {
    public String date;
    public Currency currency;
    public BigDecimal debit;
    public BigDecimal credit;

    public TurnoverTotal(Parcel in) {
        date = in.readString();
        // Currency is nested as its own Parcelable, so its class loader is passed for
        // readParcelable to locate its CREATOR.
        currency = in.readParcelable(Currency.class.getClassLoader());
        final String debit = in.readString();
        // A null string written for a missing amount comes back as a null BigDecimal, not zero.
        this.debit = debit == null ? null : new BigDecimal(debit);
        final String credit = in.readString();
        this.credit = credit == null ? null : new BigDecimal(credit);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeParcelable(currency, flags);
        dest.writeString(debit == null ? null : debit.toString());
        dest.writeString(credit == null ? null : credit.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TurnoverTotal> CREATOR = new Parcelable.Creator<>() {
        public TurnoverTotal createFromParcel(Parcel in) {
            return new TurnoverTotal(in);
        }

        public TurnoverTotal[] newArray(int size) {
            return new TurnoverTotal[size];
        }
    };
}
