/*
 * Holds a loan's name with its main and current Debt, and moves them through an Android Parcel.
 * The constructor reads the fields in the same order that writeToParcel writes them, so both sides
 * must change together.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanInfo implements Parcelable {

    public String name;
    public Debt mainDebt;
    public Debt currentDebt;

    public LoanInfo(Parcel in) {
        name = in.readString();
        // readParcelable needs Debt's class loader to find its CREATOR, and a Debt written as null
        // comes back null.
        mainDebt = in.readParcelable(Debt.class.getClassLoader());
        currentDebt = in.readParcelable(Debt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(mainDebt, flags);
        dest.writeParcelable(currentDebt, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanInfo> CREATOR = new Creator() {
        @Override
        public LoanInfo createFromParcel(Parcel in) { return new LoanInfo(in); }

        @Override
        public LoanInfo[] newArray(int size) { return new LoanInfo[size]; }
    };
}
