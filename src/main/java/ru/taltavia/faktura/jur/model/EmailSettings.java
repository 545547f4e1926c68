/*
 * Carries e-mail settings across a Parcel: whether rejection is allowed, the rejection text, an
 * employee-email setting and a list of organization ids. The list is written after its size, and
 * an empty or null list writes 0 and no list, so both cases read back as null.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmailSettings implements Parcelable{
    public boolean rejectAllowed;
    public String rejectText;
    public String gatherEmployeeEmail;
    public ArrayList<Long> organizations;

    public EmailSettings(Parcel in) {
        rejectAllowed = in.readByte() != 0;
        rejectText = in.readString();
        gatherEmployeeEmail = in.readString();
        // A list follows only when the count is positive; with 0, organizations stays null.
        int size = in.readInt();
        if (size > 0) {
            organizations = new ArrayList<>(size);
            // readList fills the pre-sized list with the Long values that writeList wrote.
            in.readList(organizations, Long.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (rejectAllowed ? 1 : 0));
        dest.writeString(rejectText);
        dest.writeString(gatherEmployeeEmail);
        int nOrg = organizations == null ? 0 : organizations.size();
        dest.writeInt(nOrg);
        if (nOrg > 0) {
            dest.writeList(organizations);
        }
    }

    public static final Creator<EmailSettings> CREATOR = new Creator<EmailSettings>() {
        @Override
        public EmailSettings createFromParcel(Parcel in) {
            return new EmailSettings(in);
        }

        @Override
        public EmailSettings[] newArray(int size) {
            return new EmailSettings[size];
        }
    };
}
