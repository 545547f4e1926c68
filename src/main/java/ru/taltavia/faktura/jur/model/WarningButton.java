/*
 * Parcelable button with an int type, a uri string and an int title, written and read in exactly
 * that order; a mismatch on either side would shift every later field.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WarningButton implements Parcelable {
    public int type;
    public String uri;
    public int title;

    /**
     * Leaves fields at zero and null for the caller to fill.
     */
    public WarningButton() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(uri);
        dest.writeInt(title);
    }

    public WarningButton(Parcel in) {
        type = in.readInt();
        uri = in.readString();
        title = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WarningButton> CREATOR = new Parcelable.Creator<>() {
        public WarningButton createFromParcel(Parcel in) {
            return new WarningButton(in);
        }

        public WarningButton[] newArray(int size) {
            return new WarningButton[size];
        }
    };
}
