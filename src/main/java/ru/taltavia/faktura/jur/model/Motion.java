/*
 * A money movement on an account, specialising Operation. The amount is the turnover, the date is
 * operDate, and the debit flag decides which side of the payer/payee pair is the client's own
 * account. Parcel data holds the Operation fields first, then these.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * движение средств
 */
public class Motion extends Operation {

    public String     operDate;
    public BigDecimal turnover, turnoverNat;
    public boolean    debit, canRepeatPay;

    @Override
    public BigDecimal getAmount() {
        return turnover;
    }

    @Override
    public ClientAccount getOwnAccount() {
        return debit ? payer : payee;
    }

    @Override
    public ClientAccount getOtherAccount() {
        return debit ? payee : payer;
    }

    @Override
    public boolean isDebit() {
        return debit;
    }

    @Override
    public String getDate() {
        return operDate;
    }

    public Motion(Parcel in) {
        // super(in) must come first, because writeToParcel emits the Operation fields before
        // these.
        super(in);
        operDate = in.readString();
        String turnoverStr = in.readString();
        turnover = turnoverStr == null ? null : new BigDecimal(turnoverStr);
        String turnoverNatStr = in.readString();
        turnoverNat = turnoverNatStr == null ? null : new BigDecimal(turnoverNatStr);
        // Booleans travel as one byte each, 1 for true and 0 for false; any other byte reads as
        // false.
        debit = in.readByte() == 1;
        canRepeatPay = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(operDate);
        dest.writeString(turnover == null ? null : turnover.toString());
        dest.writeString(turnoverNat == null ? null : turnoverNat.toString());
        dest.writeByte((byte) (debit ? 1 : 0));
        dest.writeByte((byte) (canRepeatPay ? 1 : 0));
    }

    public static final Creator<Motion> CREATOR = new Creator() {
        @Override
        public Motion createFromParcel(Parcel in) { return new Motion(in); }

        @Override
        public Motion[] newArray(int size) { return new Motion[size]; }
    };
}
