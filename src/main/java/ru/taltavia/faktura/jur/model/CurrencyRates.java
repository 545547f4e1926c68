/*
 * Holds a list of currency rates and an isCb flag, parcelled as a one-byte flag followed by the
 * typed list.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CurrencyRates implements Parcelable {

    public boolean isCb;
    public List<CurrencyRate> rates;

    public CurrencyRates(Parcel in) {
        this.isCb = in.readByte() == 1;
        this.rates = in.createTypedArrayList(CurrencyRate.CREATOR);
    }

    public CurrencyRate getValue(int position) {
        // Returns null instead of throwing when the list is null or empty or the position lies
        // outside 0..size-1; with three rates, positions 0 to 2 return an element and 3 or -1
        // return null.
        if (rates == null || rates.isEmpty() || (position < 0 || position >= rates.size())) {
            return null;
        }
        return rates.get(position);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((this.isCb ? (byte) 1 : 0));
        dest.writeTypedList(this.rates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyRates> CREATOR = new Creator<CurrencyRates>() {
        @Override
        public CurrencyRates createFromParcel(Parcel in) {
            return new CurrencyRates(in);
        }

        @Override
        public CurrencyRates[] newArray(int size) {
            return new CurrencyRates[size];
        }
    };
}
