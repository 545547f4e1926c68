/*
 * Wraps a list of payments so the whole list can pass through a Parcel, with each element written
 * and rebuilt through Payment's CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaymentsList implements Parcelable {

    public ArrayList<Payment> payments;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null by createTypedArrayList.
        dest.writeTypedList(payments);
    }

    public PaymentsList(Parcel in) {
        payments = in.createTypedArrayList(Payment.CREATOR);
    }

    public static final Creator<PaymentsList> CREATOR = new Creator<PaymentsList>() {
        public PaymentsList createFromParcel(Parcel source) {
            return new PaymentsList(source);
        }

        public PaymentsList[] newArray(int size) {
            return new PaymentsList[size];
        }
    };
}
