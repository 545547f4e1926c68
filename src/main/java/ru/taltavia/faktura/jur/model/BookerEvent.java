/*
 * Describes an accounting calendar event with a control authority, a date string, a description
 * and a payer. getDate exposes the date through AdapterElementWithDate, and the Parcel constructor
 * reads the fields in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookerEvent implements Parcelable, AdapterElementWithDate {
    public ControlAuthority controlOrganization;
    public String date;
    public String description;
    public String payer;

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.controlOrganization, flags);
        dest.writeString(this.date);
        dest.writeString(this.description);
        dest.writeString(this.payer);
    }

    /**
     * controlOrganization is read with ControlAuthority's class loader so that readParcelable can
     * find its creator; a null written by writeToParcel comes back as null.
     */
    public BookerEvent(Parcel in) {
        this.controlOrganization = in.readParcelable(ControlAuthority.class.getClassLoader());
        this.date = in.readString();
        this.description = in.readString();
        this.payer = in.readString();
    }

    public static final Parcelable.Creator<BookerEvent> CREATOR = new Parcelable.Creator<BookerEvent>() {
        @Override
        public BookerEvent createFromParcel(Parcel source) {
            return new BookerEvent(source);
        }

        @Override
        public BookerEvent[] newArray(int size) {
            return new BookerEvent[size];
        }
    };
}
