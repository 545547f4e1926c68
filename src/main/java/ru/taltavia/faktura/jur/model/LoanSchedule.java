/*
 * One dated row of a loan schedule: a payment split into principal, interest and charges, plus a
 * final balance and an early repayment amount, all as BigDecimal. Each amount is parcelled as its
 * string form so that a null amount survives the round trip. Rows sort by their date strings
 * through TimeUtils.compareTime.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.utils.TimeUtils;

public class LoanSchedule implements Parcelable, Comparable {

    public String         date;
    public BigDecimal     amount;
    public BigDecimal     principalAmount;
    public BigDecimal     interestAmount;
    public BigDecimal     chargesAmount;
    public BigDecimal finalBalance;
    public BigDecimal     earlyRepaymentAmount;

    public LoanSchedule(Parcel in) {
        date = in.readString();
        // Each amount is sent as BigDecimal.toString() and rebuilt with new BigDecimal, which
        // keeps both value and scale; for example, 1500.50 comes back as 1500.50, not 1500.5. A
        // null string means the amount was null.
        String amountStr = in.readString();
        amount = amountStr == null ? null : new BigDecimal(amountStr);
        String principalStr = in.readString();
        principalAmount = principalStr == null ? null : new BigDecimal(principalStr);
        String interestStr = in.readString();
        interestAmount = interestStr == null ? null : new BigDecimal(interestStr);
        String chargesStr = in.readString();
        chargesAmount = chargesStr == null ? null : new BigDecimal(chargesStr);
        String finalBalanceStr = in.readString();
        finalBalance = finalBalanceStr == null ? null : new BigDecimal(finalBalanceStr);
        String earlyRepaymentStr = in.readString();
        earlyRepaymentAmount = earlyRepaymentStr == null ? null : new BigDecimal(earlyRepaymentStr);
    }

    @Override
    public int compareTo(Object o) {
        return TimeUtils.compareTime(this.date, ((LoanSchedule) o).date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order: date first, then the six
        // amounts in the same sequence.
        dest.writeString(date);
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeString(principalAmount == null ? null : principalAmount.toString());
        dest.writeString(interestAmount == null ? null : interestAmount.toString());
        dest.writeString(chargesAmount == null ? null : chargesAmount.toString());
        dest.writeString(finalBalance == null ? null : finalBalance.toString());
        dest.writeString(earlyRepaymentAmount == null ? null : earlyRepaymentAmount.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanSchedule> CREATOR = new Creator() {
        @Override
        public LoanSchedule createFromParcel(Parcel in) { return new LoanSchedule(in); }

        @Override
        public LoanSchedule[] newArray(int size) { return new LoanSchedule[size]; }
    };
}
