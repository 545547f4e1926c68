/*
 * Groups the rate rows for one currency with a cb value, code and bic, and passes them as a
 * Parcelable. writeToParcel and the Parcel constructor use the same order: currency, cb, code,
 * bic, values.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CurrencyRate implements Parcelable {
    public String bic;
    public String code;
    public Double cb;
    public Currency currency;
    public List<CourseValue> values;

    public CurrencyRate(Parcel in) {
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.cb = (Double) in.readValue(Double.class.getClassLoader());
        this.code = in.readString();
        this.bic = in.readString();
        this.values = in.createTypedArrayList(CourseValue.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Currency class, which readParcelable resolves using
        // Currency's class loader.
        dest.writeParcelable(this.currency, flags);
        // writeValue lets a null cb pass through.
        dest.writeValue(this.cb);
        dest.writeString(this.code);
        dest.writeString(this.bic);
        dest.writeTypedList(this.values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyRate> CREATOR = new Creator<CurrencyRate>() {
        @Override
        public CurrencyRate createFromParcel(Parcel in) {
            return new CurrencyRate(in);
        }

        @Override
        public CurrencyRate[] newArray(int size) {
            return new CurrencyRate[size];
        }
    };
}
