/*
 * Represents a card operation that either keeps its own date, amount and currency or wraps a
 * Motion. When motion is set, getDate, getAmount and getCurrencyCode read from it and ignore the
 * local fields; otherwise they use date, amount and currency.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Карточная операция
 */
public class CardMotion implements AdapterOperation {
    public String id;
    public String date;
    public String details;
    public String correspondentInfo;
    public BigDecimal amount;
    public Currency currency;
    public Boolean hold;
    public Motion motion;

    /**
     * A missing hold value counts as held: null and true give true, and only false gives false.
     */
    public boolean isHold() {
        return (hold == null) || hold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(details);
        dest.writeString(correspondentInfo);
        // amount travels as its string form so its scale survives, for example 10.50 comes back as
        // 10.50, and null comes back as null.
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeParcelable(currency, flags);
        // isHold() is written rather than the raw field, so a null hold is read back as true and
        // never as null.
        dest.writeByte((byte) (isHold() ? 1 : 0));
        dest.writeParcelable(motion, flags);
    }

    public CardMotion(Parcel in) {
        id = in.readString();
        date = in.readString();
        details = in.readString();
        correspondentInfo = in.readString();
        String amountString = in.readString();
        amount = (amountString == null) ? null : new BigDecimal(amountString);
        currency = in.readParcelable(Currency.class.getClassLoader());
        hold = in.readByte() != 0;
        motion = in.readParcelable(Motion.class.getClassLoader());
    }

    public static final Creator<CardMotion> CREATOR = new Creator<CardMotion>() {
        @Override
        public CardMotion createFromParcel(Parcel in) {
            return new CardMotion(in);
        }

        @Override
        public CardMotion[] newArray(int size) {
            return new CardMotion[size];
        }
    };

    @Override
    public String getDate() {
        return motion != null ? motion.operDate : date;
    }

    @Override
    public BigDecimal getAmount() {
        return motion != null ? motion.turnover : amount;
    }

    public String getCurrencyCode() {
        // Without motion, a null currency gives a null code.
        return motion != null ? motion.getCurrencyCode() : (currency != null ? currency.code : null);
    }

}
