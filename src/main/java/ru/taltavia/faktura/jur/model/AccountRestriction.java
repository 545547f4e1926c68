/*
 * Describes one ban on operations for an account and parcels it field by field. The parcel order
 * is not the declaration order: openAccountProhibited and property sit between maxQueue and
 * reason. So the constructor and writeToParcel must always change together, at the same position.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Запрет операций по счету
 */
public class AccountRestriction implements Parcelable {

    public static final Creator<AccountRestriction> CREATOR = new Creator<AccountRestriction>() {
        @Override
        public AccountRestriction createFromParcel(Parcel in) {
            return new AccountRestriction(in);
        }

        @Override
        public AccountRestriction[] newArray(int size) {
            return new AccountRestriction[size];
        }
    };

    public AccountRestrictionProperty property;
    public long accountId;
    public BigDecimal amount;
    public String bankruptcyStage;
    public String closeReason;
    public Currency currency;

    public String dateFrom;
    public String dateTo;
    public String docDate;
    public String docNumber;
    public String maxQueue;
    public String reason;
    public String salaryDay;
    public String type;

    public boolean openAccountProhibited;

    public AccountRestriction(Parcel in) {
        accountId = in.readLong();
        String s = in.readString();
        // The amount is carried as a string. A null string restores a null amount instead of
        // failing in the BigDecimal constructor.
        amount = s == null ? null : new BigDecimal(s);
        bankruptcyStage = in.readString();
        closeReason = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        dateFrom = in.readString();
        dateTo = in.readString();
        docDate = in.readString();
        docNumber = in.readString();
        maxQueue = in.readString();
        // Any non-zero byte reads as true, while writeToParcel only ever writes 1 or 0.
        openAccountProhibited = in.readByte() != 0;
        // The nested property is read with its own class loader and comes back null when null was
        // written.
        property = in.readParcelable(AccountRestrictionProperty.class.getClassLoader());
        reason = in.readString();
        salaryDay = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must mirror the constructor exactly. Strings and bytes carry no field
     * tags, so one misplaced line shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(amount != null ? amount.toString() : null);
        dest.writeString(bankruptcyStage);
        dest.writeString(closeReason);
        dest.writeParcelable(currency, flags);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeString(docDate);
        dest.writeString(docNumber);
        dest.writeString(maxQueue);
        dest.writeByte((byte) (openAccountProhibited ? 1 : 0));
        dest.writeParcelable(property, flags);
        dest.writeString(reason);
        dest.writeString(salaryDay);
        dest.writeString(type);
    }
}
