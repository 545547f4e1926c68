/*
 * Holds, for one bank id, whether free documents may be viewed, created and signed, and carries
 * these permissions across a Parcel.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDocBankSettings implements Parcelable{
    public long bankId;
    public boolean canView;
    public boolean canCreate;
    public boolean canSign;

    public FreeDocBankSettings(Parcel in) {
        bankId = in.readLong();
        // Each permission is one byte in the fixed order view, create, sign, which writeToParcel
        // must keep; any non-zero byte reads as granted.
        canView = in.readByte() != 0;
        canCreate = in.readByte() != 0;
        canSign = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bankId);
        dest.writeByte((byte) (canView ? 1 : 0));
        dest.writeByte((byte) (canCreate ? 1 : 0));
        dest.writeByte((byte) (canSign ? 1 : 0));
    }

    public static final Creator<FreeDocBankSettings> CREATOR = new Creator<FreeDocBankSettings>() {
        @Override
        public FreeDocBankSettings createFromParcel(Parcel in) {
            return new FreeDocBankSettings(in);
        }

        @Override
        public FreeDocBankSettings[] newArray(int size) {
            return new FreeDocBankSettings[size];
        }
    };
}
