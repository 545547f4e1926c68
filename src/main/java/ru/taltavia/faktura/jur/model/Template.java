/*
 * Holds a payment template's id, name and payment type and passes it through a Parcel, with the
 * type written as its enum name.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Модель шаблона платежа
 */
public class Template implements Parcelable {
    public long id;

    public String name;
    public PaymentType paymentType;

    public Template(Parcel in) {
        id = in.readLong();

        name = in.readString();
        // The type is read back through PaymentType.getByName from the written name, which is null
        // when the type was null.
        paymentType = PaymentType.getByName(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);

        dest.writeString(name);
        dest.writeString(paymentType == null ? null : paymentType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
