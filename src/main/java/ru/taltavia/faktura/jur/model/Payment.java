/*
 * Holds one payment's amount, state, type, process code and permission flags on top of the fields
 * inherited from Operation, and moves them through an Android Parcel. writeToParcel writes the
 * parent's fields first, then the amount as a string, the state, the type name, the process code
 * and six flag bytes. The Parcel constructor reads them back in exactly that order, so the two
 * must change together. State and the viewed flag are also read and set through the overridden
 * getters and setters.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.ui.view.StateView;

/**
 * Платеж в определенном статусе, цель краткое описание там где нет всех необходимых данных
 */
public class Payment extends Operation implements Viewable, StateView.StateChangeable {

    public BigDecimal amount;

    public State state;
    public PaymentType paymentType;

    public boolean deletionAllowed;
    public boolean copyingAllowed;
    public boolean editingAllowed;
    public boolean revocationAllowed;
    public boolean commissionRequestAllowed;
    public boolean isViewed;

    public int processCode;

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public boolean isViewed() {
        return isViewed;
    }

    @Override
    public void setState(final State state) {
        this.state = state;
    }

    @Override
    public void setViewed() {
        isViewed = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The amount travels as its string form so that null and the exact scale survive: 1500.50
        // is read back as 1500.50, not 1500.5.
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeParcelable(state, flags);
        dest.writeString(paymentType == null ? null : paymentType.name());
        dest.writeInt(processCode);
        dest.writeByte((byte) (deletionAllowed ? 1 : 0));
        dest.writeByte((byte) (copyingAllowed ? 1 : 0));
        dest.writeByte((byte) (editingAllowed ? 1 : 0));
        dest.writeByte((byte) (revocationAllowed ? 1 : 0));
        dest.writeByte((byte) (commissionRequestAllowed ? 1 : 0));
        dest.writeByte((byte) (isViewed ? 1 : 0));
    }

    public Payment(final Parcel in) {
        super(in);
        final String amount = in.readString();
        this.amount = amount == null ? null : new BigDecimal(amount);
        state = in.readParcelable(State.class.getClassLoader());
        // A null or unknown type name makes getByName return null rather than throw.
        paymentType = PaymentType.getByName(in.readString());
        processCode = in.readInt();
        // Each flag is stored as a 1 or 0 byte, and any byte other than 1 reads as false.
        deletionAllowed = in.readByte() == 1;
        copyingAllowed = in.readByte() == 1;
        editingAllowed = in.readByte() == 1;
        revocationAllowed = in.readByte() == 1;
        commissionRequestAllowed = in.readByte() == 1;
        isViewed = in.readByte() == 1;
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
