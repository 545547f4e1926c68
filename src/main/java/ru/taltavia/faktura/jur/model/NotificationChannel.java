/*
 * A notification delivery channel: its delivery type, address and numeric id, parcelled as two
 * strings and a long in that fixed order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationChannel implements Parcelable {

    public String notificationDeliveryType;
    public String address;
    public long   id;

    public NotificationChannel(Parcel in) {
        notificationDeliveryType = in.readString();
        address = in.readString();
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(notificationDeliveryType);
        parcel.writeString(address);
        parcel.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NotificationChannel> CREATOR = new Parcelable.Creator() {
        @Override
        public NotificationChannel createFromParcel(Parcel in) { return new NotificationChannel(in); }

        @Override
        public NotificationChannel[] newArray(int size) { return new NotificationChannel[size]; }
    };
}
