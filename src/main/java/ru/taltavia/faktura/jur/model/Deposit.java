/*
 * Holds a deposit contract and its accounts, shows it in lists through the title, subtitle and
 * info hooks it overrides from Persistent, and carries it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must stay in step field by field, because each field is
 * read back in the order it was written. A DepositType travels as its constant name, and the
 * accounts list travels through DepositAccount.CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;

@SuppressWarnings("SpellCheckingInspection")
public class Deposit extends Persistent {
    public String productName;
    public String clientProductName;
    public String number;
    public String openDate;
    public String closeDate;
    public String expiryDate;
    public List<DepositAccount> depositAccountsList;

    public String capitalizationPeriod;
    public String creditEnabledPeriodStart;
    public String creditEnabledPeriodEnd;
    public long contractPeriod;
    public int prolongations;
    public String lastProlongationDate;
    public String lastInterestPayDate;
    public String conversionMode;
    public DepositType depositType;
    public boolean closed;
    public String nextInterestPayDate;

    /**
     * Prefers the client's own product name, and falls back to productName when it is null or
     * empty, so a client name of "" shows productName.
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(clientProductName) ? clientProductName : productName;
    }

    @Override
    public String getProductId() {
        // The product id is the persistent id as a decimal string, so 42 gives "42".
        return String.valueOf(persistentId);
    }

    @Override
    public String getListTitle(Context context) {
        return getDisplayName();
    }

    @Override
    public String getListSubtitle(Context context) {
        // Fills the deposit_contract_number format with the contract number first and the open
        // date second.
        return context.getString(R.string.deposit_contract_number, number, openDate);
    }

    @Override
    public String getListInfo(Context context) {
        return null;
    }

    /**
     * After super(in), reads the fields from productName on, in the same order writeToParcel
     * writes them.
     */
    public Deposit(Parcel in) {
        super(in);
        productName = in.readString();
        clientProductName = in.readString();
        number = in.readString();
        openDate = in.readString();
        closeDate = in.readString();
        expiryDate = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        depositAccountsList = in.createTypedArrayList(DepositAccount.CREATOR);
        capitalizationPeriod = in.readString();
        creditEnabledPeriodStart = in.readString();
        creditEnabledPeriodEnd = in.readString();
        contractPeriod = in.readLong();
        prolongations = in.readInt();
        lastProlongationDate = in.readString();
        lastInterestPayDate = in.readString();
        conversionMode = in.readString();
        // The type name is matched against each constant ignoring case, so "savings" gives
        // SAVINGS; a null or unknown name leaves depositType null.
        String dt = in.readString();
        DepositType found = null;
        for (DepositType type : DepositType.values()) {
            if (type.name().equalsIgnoreCase(dt)) {
                found = type;
                break;
            }
        }
        depositType = found;
        // Only the byte 1, which writeToParcel writes for true, reads back as closed.
        closed = in.readByte() == 1;
        nextInterestPayDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(persistentId);
        dest.writeLong(id);
        dest.writeString(productName);
        dest.writeString(clientProductName);
        dest.writeString(number);
        dest.writeString(openDate);
        dest.writeString(closeDate);
        dest.writeString(expiryDate);
        dest.writeTypedList(depositAccountsList);
        dest.writeString(capitalizationPeriod);
        dest.writeString(creditEnabledPeriodStart);
        dest.writeString(creditEnabledPeriodEnd);
        dest.writeLong(contractPeriod);
        dest.writeInt(prolongations);
        dest.writeString(lastProlongationDate);
        dest.writeString(lastInterestPayDate);
        dest.writeString(conversionMode);
        // Writes the constant name, or null when no type is set, to match the lookup in the
        // constructor.
        dest.writeString(depositType != null ? depositType.name() : null);
        dest.writeByte((byte) (closed ? 1 : 0));
        dest.writeString(nextInterestPayDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Deposit> CREATOR = new Parcelable.Creator<Deposit>() {
        @Override
        public Deposit createFromParcel(Parcel source) {
            return new Deposit(source);
        }

        @Override
        public Deposit[] newArray(int size) {
            return new Deposit[size];
        }
    };

    /**
     * Gson reads the JSON strings "checking", "savings" and "time" into these constants through
     * their SerializedName values.
     */
    public enum DepositType {
        @SerializedName("checking")
        CHECKING,
        @SerializedName("savings")
        SAVINGS,
        @SerializedName("time")
        TIME
    }
}
