/*
 * Carries charges, interest, principal and overall totals for a set of loan schedule rows,
 * together with the rows themselves, across a Parcel. Amounts travel as strings so a null amount
 * stays null. The rows follow the four totals in the stream.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LoanScheduleItem implements Parcelable {

    public BigDecimal     chargesAmount;
    public BigDecimal     interestAmount;
    public BigDecimal     principalAmount;
    public BigDecimal     totalAmount;
    public ArrayList<LoanSchedule> schedules;

    public LoanScheduleItem(Parcel in) {
        String chargesStr = in.readString();
        chargesAmount = chargesStr == null ? null : new BigDecimal(chargesStr);
        String interestStr = in.readString();
        interestAmount = interestStr == null ? null : new BigDecimal(interestStr);
        String principalStr = in.readString();
        principalAmount = principalStr == null ? null : new BigDecimal(principalStr);
        String totalStr = in.readString();
        totalAmount = totalStr == null ? null : new BigDecimal(totalStr);
        // createTypedArrayList rebuilds each row with LoanSchedule.CREATOR, matching
        // writeTypedList in writeToParcel; if a null list was written, it reads back null.
        schedules = in.createTypedArrayList(LoanSchedule.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is charges, interest, principal, total, then the rows, and the constructor
        // reads exactly this order.
        dest.writeString(chargesAmount == null ? null : chargesAmount.toString());
        dest.writeString(interestAmount == null ? null : interestAmount.toString());
        dest.writeString(principalAmount == null ? null : principalAmount.toString());
        dest.writeString(totalAmount == null ? null : totalAmount.toString());
        dest.writeTypedList(schedules);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanScheduleItem> CREATOR = new Creator() {
        @Override
        public LoanScheduleItem createFromParcel(Parcel in) { return new LoanScheduleItem(in); }

        @Override
        public LoanScheduleItem[] newArray(int size) { return new LoanScheduleItem[size]; }
    };
}
