/*
 * Carries one exchange rate row, with buy and sale values, bounds, a hint and a cashless flag, as
 * a Parcelable. Fields are written in a fixed order: name, currency, hint, then the four numbers,
 * then cashless. This order differs from declaration order, and the Parcel constructor must read
 * in that same order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseValue implements Parcelable {
    public String name;
    public Double buy;
    public Double sale;
    public String currency;
    public Double loBoundValue;
    public Double hiBoundValue;
    public String hint;
    public boolean cashless;

    public CourseValue(Parcel in) {
        this.name = in.readString();
        this.currency = in.readString();
        this.hint = in.readString();
        // readValue and writeValue tag each value with its type, so a null Double survives the
        // round trip, which writeDouble could not carry.
        this.buy = (Double) in.readValue(Double.class.getClassLoader());
        this.sale = (Double) in.readValue(Double.class.getClassLoader());
        this.loBoundValue = (Double) in.readValue(Double.class.getClassLoader());
        this.hiBoundValue = (Double) in.readValue(Double.class.getClassLoader());
        this.cashless = in.readByte() == 1;
    }

    public static final Creator<CourseValue> CREATOR = new Creator<CourseValue>() {
        @Override
        public CourseValue createFromParcel(Parcel in) {
            return new CourseValue(in);
        }

        @Override
        public CourseValue[] newArray(int size) {
            return new CourseValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.currency);
        dest.writeString(this.hint);
        dest.writeValue(this.buy);
        dest.writeValue(this.sale);
        dest.writeValue(this.loBoundValue);
        dest.writeValue(this.hiBoundValue);
        dest.writeByte((this.cashless ? (byte) 1 : 0));
    }
}
