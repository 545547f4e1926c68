/*
 * Describes a currency by code, optional name and short name, and rounding precision, with RUB and
 * RUR treated as one currency. equals and hashCode both route through isRu so that the two codes
 * compare equal and hash alike, and other codes compare case-insensitively. Host is a callback for
 * anything that accepts a chosen currency.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class Currency implements Parcelable {

    public interface Host {
        void setCurrency(Currency currency);
    }

    public static final Currency RUB = new Currency("RUB", 2, "р.");
    /**
     * USD and EUR have no short name; only RUB sets one.
     */
    public static final Currency USD = new Currency("USD", 2);
    public static final Currency EUR = new Currency("EUR", 2);
    public String shortName;
    public String code;
    public String name;
    public int roundDecimals;

    public Currency(String code, int roundDecimals) {
        this.code = code;
        this.roundDecimals = roundDecimals;
    }
    public Currency(String code, int roundDecimals, String shortName) {
        this.code = code;
        this.roundDecimals = roundDecimals;
        this.shortName = shortName;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // A Currency with a null code equals only itself.
        if(o instanceof Currency && code != null) {
            Currency value = (Currency) o;
            // For example, "rur" equals "RUB" through isRu, and "usd" equals "USD" through
            // equalsIgnoreCase.
            return code.equalsIgnoreCase(value.code) || (isRu(this.code) && isRu(value.code));
        }
        return false;
    }

    public int getRoundDecimals(){
        // The sign of roundDecimals is dropped, so -2 and 2 both give 2.
        return Math.abs(roundDecimals);
    }

    @Override
    public int hashCode() {
        // RUB and RUR are equal, so they share one hash
        if(isRu(code)){
            return "RUB".hashCode();
        }else{
            // Upper-casing with Locale.ROOT keeps the hash in step with equalsIgnoreCase; a null
            // code falls back to the identity hash, matching equals, which then accepts only the
            // same object.
            return code != null ? code.toUpperCase(Locale.ROOT).hashCode() : super.hashCode();
        }
    }

    @Override
    public String toString() {
        // Gives "" with no code, the code alone with no name, and otherwise text such as "US
        // Dollar (USD)".
        if (TextUtils.isEmpty(code)) {
            return "";
        } else if (TextUtils.isEmpty(name)) {
            return code;
        } else {
            return name + " (" + code + ")";
        }
    }

    public static boolean isRu(String currency) {
        return "RUB".equalsIgnoreCase(currency) || "RUR".equalsIgnoreCase(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shortName);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeInt(this.roundDecimals);
    }

    public Currency(Parcel in) {
        this.shortName = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.roundDecimals = in.readInt();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
