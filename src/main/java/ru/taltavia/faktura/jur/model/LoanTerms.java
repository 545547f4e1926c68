/*
 * Loan terms prepared for Parcel transfer: an amount held as a nullable Double followed by seven
 * string fields, including dates and the repayment account number. They are read in exactly the
 * order they are written.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanTerms implements Parcelable {

    public Double         amount;
    public String         assignment;
    public String         closingDate;
    public String         dateOfIssue;
    public String         gracePeriodComment;
    public String         interestGracePeriod;
    public String         planedCloseDate;
    public String         repayAccountNumber;

    public LoanTerms(Parcel in) {
        // readValue and writeValue tag the value with its type, so a null amount survives the
        // round trip, which a primitive writeDouble could not carry.
        amount = (Double) in.readValue(Double.class.getClassLoader());
        assignment = in.readString();
        closingDate = in.readString();
        dateOfIssue = in.readString();
        gracePeriodComment = in.readString();
        interestGracePeriod = in.readString();
        planedCloseDate = in.readString();
        repayAccountNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(amount);
        dest.writeString(assignment);
        dest.writeString(closingDate);
        dest.writeString(dateOfIssue);
        dest.writeString(gracePeriodComment);
        dest.writeString(interestGracePeriod);
        dest.writeString(planedCloseDate);
        dest.writeString(repayAccountNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoanTerms> CREATOR = new Creator() {
        @Override
        public LoanTerms createFromParcel(Parcel in) { return new LoanTerms(in); }

        @Override
        public LoanTerms[] newArray(int size) { return new LoanTerms[size]; }
    };
}
