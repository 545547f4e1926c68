/*
 * Holds one free-form document as listed: id, date, number, name, state, the viewed and urgent
 * marks, and flags for what can be done with it. It is carried across a Parcel, with each boolean
 * as one byte: 1 is written for true, and any non-zero byte reads back as true. The constructor
 * reads in the order writeToParcel writes. Through Viewable it reports the viewed mark and sets
 * it.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDoc implements Parcelable, Viewable {
    public long id;
    public String date;
    public String number;
    public String name;
    public State state;
    public boolean isViewed;
    public boolean isUrgent;
    
    public boolean isEditable;
    public boolean isCopyable;
    public boolean hasAttachments;
    public boolean hasSourceDocument;
    public boolean hasAnsweredDocuments;
    public String signatureAvailability;

    public FreeDoc(Parcel source) {
        id = source.readLong();
        date = source.readString();
        number = source.readString();
        name = source.readString();
        // The state is a Parcelable of its own, rebuilt with State's class loader, and a state
        // written as null reads back as null.
        state = source.readParcelable(State.class.getClassLoader());
        isViewed = source.readByte() != 0;
        isUrgent = source.readByte() != 0;
        isEditable = source.readByte() != 0;
        isCopyable = source.readByte() != 0;
        hasAttachments = source.readByte() != 0;
        hasSourceDocument = source.readByte() != 0;
        hasAnsweredDocuments = source.readByte() != 0;
        signatureAvailability = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeString(number);
        dest.writeString(name);
        // Writing the state here, between name and the flag bytes, fixes where the constructor
        // must read it.
        dest.writeParcelable(state, flags);
        dest.writeByte((byte) (isViewed ? 1 : 0));
        dest.writeByte((byte) (isUrgent ? 1 : 0));
        dest.writeByte((byte) (isEditable ? 1 : 0));
        dest.writeByte((byte) (isCopyable ? 1 : 0));
        dest.writeByte((byte) (hasAttachments ? 1 : 0));
        dest.writeByte((byte) (hasSourceDocument ? 1 : 0));
        dest.writeByte((byte) (hasAnsweredDocuments ? 1 : 0));
        dest.writeString(signatureAvailability);
    }

    public static final Parcelable.Creator<FreeDoc> CREATOR = new Parcelable.Creator<FreeDoc>() {
        @Override
        public FreeDoc createFromParcel(Parcel source) {
            return new FreeDoc(source);
        }

        @Override
        public FreeDoc[] newArray(int size) {
            return new FreeDoc[size];
        }
    };

    @Override
    public boolean isViewed() {
        return isViewed;
    }

    @Override
    public void setViewed() {
        isViewed = true;
    }
}
