/*
 * Holds the body of a free-form document, made of a root field tree plus recipient and sender
 * strings, and carries it between Android components through Parcel. The constructor reads the
 * three values in the same order writeToParcel writes them, with content first as a nested
 * parcelable.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Свободный документ: содержимое
 */

public class FreeDocContent implements Parcelable {

    public FreeDocField content;
    public String recipient;
    public String sender;

    public FreeDocContent(Parcel in) {
        // FreeDocField's class loader is passed so the nested object can be recreated from the
        // parcel.
        content = in.readParcelable(FreeDocField.class.getClassLoader());
        recipient = in.readString();
        sender = in.readString();
    }

    public static final Creator<FreeDocContent> CREATOR = new Creator<FreeDocContent>() {
        @Override
        public FreeDocContent createFromParcel(Parcel in) {
            return new FreeDocContent(in);
        }

        @Override
        public FreeDocContent[] newArray(int size) {
            return new FreeDocContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
        dest.writeString(recipient);
        dest.writeString(sender);
    }
}
