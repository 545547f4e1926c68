/*
 * Pairs actual and planned payments, each a LoanScheduleItem, and parcels them in that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanScheduleList implements Parcelable {

    public LoanScheduleItem actualPayments;
    public LoanScheduleItem plannedPayments;

    public LoanScheduleList(Parcel in) {
        // Each side is written with writeParcelable, which records the class name, so reading
        // needs a class loader that can see LoanScheduleItem. Either side may be null and then
        // comes back null.
        actualPayments = in.readParcelable(LoanScheduleItem.class.getClassLoader());
        plannedPayments = in.readParcelable(LoanScheduleItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(actualPayments, flags);
        dest.writeParcelable(plannedPayments, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanScheduleList> CREATOR = new Creator() {
        @Override
        public LoanScheduleList createFromParcel(Parcel in) { return new LoanScheduleList(in); }

        @Override
        public LoanScheduleList[] newArray(int size) { return new LoanScheduleList[size]; }
    };
}
