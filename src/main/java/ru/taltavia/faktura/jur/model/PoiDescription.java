/*
 * Carries a point-of-interest description text with two lists of key/value entries, phones and
 * urls, through a Parcel.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ru.taltavia.faktura.jur.model.forms.FieldToServer;

public class PoiDescription implements Parcelable {
    public String description;
    public List<FieldToServer> phones;
    public List<FieldToServer> urls;

    /**
     * Private, so instances come only from CREATOR. The read order of description, phones and urls
     * mirrors writeToParcel.
     */
    private PoiDescription(final Parcel in) {
        this.description = in.readString();
        // Both lists are built with FieldToServer's CREATOR, and a list written as null comes back
        // null rather than empty.
        phones = in.createTypedArrayList(FieldToServer.CREATOR);
        urls = in.createTypedArrayList(FieldToServer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.description);
        dest.writeTypedList(phones);
        dest.writeTypedList(urls);
    }

    public static final Creator<PoiDescription> CREATOR = new Creator<PoiDescription>() {
        @Override
        public PoiDescription createFromParcel(final Parcel source) {
            return new PoiDescription(source);
        }

        @Override
        public PoiDescription[] newArray(final int size) {
            return new PoiDescription[size];
        }
    };
}
