/*
 * Holds the details of a budget payment as ten nullable strings and does no parsing or checking.
 * writeToParcel and the Parcel constructor move the strings in one fixed order, so a new field
 * must go in at the same position in both.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Модель информации о бюджетном платеже
 */
public class Budget implements Parcelable {
    public String payerType;
    public String budgetCode;
    public String regionCode;
    public String paymentReason;
    public String taxPeriod;
    public String docNumber;
    public String docDate;
    public String paymentType;
    public String UIN;
    public String code;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payerType);
        dest.writeString(this.budgetCode);
        dest.writeString(this.regionCode);
        dest.writeString(this.paymentReason);
        dest.writeString(this.taxPeriod);
        dest.writeString(this.docNumber);
        dest.writeString(this.docDate);
        dest.writeString(this.paymentType);
        dest.writeString(this.UIN);
        dest.writeString(this.code);
    }

    /**
     * Reads the ten strings in the order writeToParcel wrote them; any of them may be null.
     */
    public Budget(Parcel in) {
        this.payerType = in.readString();
        this.budgetCode = in.readString();
        this.regionCode = in.readString();
        this.paymentReason = in.readString();
        this.taxPeriod = in.readString();
        this.docNumber = in.readString();
        this.docDate = in.readString();
        this.paymentType = in.readString();
        this.UIN = in.readString();
        this.code = in.readString();
    }

    public static final Parcelable.Creator<Budget> CREATOR = new Parcelable.Creator<Budget>() {
        @Override
        public Budget createFromParcel(Parcel source) {
            return new Budget(source);
        }

        @Override
        public Budget[] newArray(int size) {
            return new Budget[size];
        }
    };
}
