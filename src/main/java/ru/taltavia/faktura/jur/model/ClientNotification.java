/*
 * Links a notification record, a bank id and an organization id to a list of notification
 * channels, and moves them through a Parcel in one fixed order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Клиентское уведомление
 */
public class ClientNotification implements Parcelable {
    public long id;
    public long bankId;
    public long organizationId;
    public ArrayList<NotificationChannel> notificationChannelList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.bankId);
        dest.writeLong(this.organizationId);
        // writeTypedList writes each channel through NotificationChannel's own writeToParcel; a
        // null list is written as a null marker.
        dest.writeTypedList(this.notificationChannelList);
    }

    public ClientNotification(Parcel in) {
        this.id = in.readLong();
        this.bankId = in.readLong();
        this.organizationId = in.readLong();
        // createTypedArrayList rebuilds the channels with NotificationChannel.CREATOR and returns
        // null when a null list was written.
        this.notificationChannelList = in.createTypedArrayList(NotificationChannel.CREATOR);
    }

    public static final Parcelable.Creator<ClientNotification> CREATOR = new Parcelable.Creator<ClientNotification>() {
        @Override
        public ClientNotification createFromParcel(Parcel source) {
            return new ClientNotification(source);
        }

        @Override
        public ClientNotification[] newArray(int size) {
            return new ClientNotification[size];
        }
    };
}
