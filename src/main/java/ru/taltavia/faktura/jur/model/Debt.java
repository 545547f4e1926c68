/*
 * Breaks a loan debt down into a scheduled date, totals, principal, interest, overdue parts,
 * penalties and other charges, and passes it as a Parcelable. Each BigDecimal is sent as its
 * toString text and rebuilt with new BigDecimal(String), and a null amount is sent as a null
 * string. The read and write sides must keep the same field order, which puts amount before
 * scheduledDate rather than following declaration order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Debt implements Parcelable {
    public String scheduledDate;
    public BigDecimal amount;
    public BigDecimal amountWithAllCharges;
    public BigDecimal principalAmount;
    public BigDecimal amountOfInterest;
    public BigDecimal overduePrincipalAmount;
    public BigDecimal amountOfOverdueInterest;
    /**
     * The one Double among the amounts; it goes through writeValue and readValue, so null is kept.
     */
    public Double interestForCurrent;
    public BigDecimal penaltyForFulfilment;
    public BigDecimal amountOfPenalty;
    public BigDecimal otherCharges;


    public Debt(Parcel in) {
        String amount = in.readString();
        // new BigDecimal(String) restores value and scale exactly, so 12.50 comes back as 12.50
        // rather than 12.5.
        this.amount = amount != null? new BigDecimal(amount) : null;
        this.scheduledDate = in.readString();
        String amountWithAllCharges = in.readString();
        this.amountWithAllCharges = amountWithAllCharges != null? new BigDecimal(amountWithAllCharges) : null;
        String principalAmount = in.readString();
        this.principalAmount = principalAmount != null? new BigDecimal(principalAmount) : null;
        String amountOfInterest = in.readString();
        this.amountOfInterest = amountOfInterest != null? new BigDecimal(amountOfInterest) : null;
        String overduePrincipalAmount = in.readString();
        this.overduePrincipalAmount = overduePrincipalAmount != null? new BigDecimal(overduePrincipalAmount) : null;
        String amountOfOverdueInterest = in.readString();
        this.amountOfOverdueInterest = amountOfOverdueInterest != null? new BigDecimal(amountOfOverdueInterest) : null;
        this.interestForCurrent = (Double) in.readValue(Double.class.getClassLoader());
        String penaltyForFulfilment = in.readString();
        this.penaltyForFulfilment = penaltyForFulfilment != null? new BigDecimal(penaltyForFulfilment) : null;
        String amountOfPenalty = in.readString();
        this.amountOfPenalty = amountOfPenalty != null? new BigDecimal(amountOfPenalty) : null;
        String otherCharges = in.readString();
        this.otherCharges = otherCharges != null? new BigDecimal(otherCharges) : null;
    }

    public static final Creator<Debt> CREATOR = new Creator<Debt>() {
        @Override
        public Debt createFromParcel(Parcel in) {
            return new Debt(in);
        }

        @Override
        public Debt[] newArray(int size) {
            return new Debt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toString is used rather than toPlainString; it may produce exponent notation such as
        // 1E+3, which the BigDecimal(String) constructor still parses back to the same value.
        dest.writeString(this.amount != null ? this.amount.toString() : null);
        dest.writeString(this.scheduledDate);
        dest.writeString(this.amountWithAllCharges != null ? this.amountWithAllCharges.toString() : null);
        dest.writeString(this.principalAmount != null ? this.principalAmount.toString() : null);
        dest.writeString(this.amountOfInterest != null ? this.amountOfInterest.toString() : null);
        dest.writeString(this.overduePrincipalAmount != null ? this.overduePrincipalAmount.toString() : null);
        dest.writeString(this.amountOfOverdueInterest != null ? this.amountOfOverdueInterest.toString() : null);
        // Sits between amountOfOverdueInterest and penaltyForFulfilment here and in the
        // constructor; moving it on one side only would shift every later read.
        dest.writeValue(this.interestForCurrent);
        dest.writeString(this.penaltyForFulfilment != null ? this.penaltyForFulfilment.toString() : null);
        dest.writeString(this.amountOfPenalty != null ? this.amountOfPenalty.toString() : null);
        dest.writeString(this.otherCharges != null ? this.otherCharges.toString() : null);
    }
}
