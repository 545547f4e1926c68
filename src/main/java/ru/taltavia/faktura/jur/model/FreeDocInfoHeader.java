/*
 * Carries the single isIncome flag of a free document header and moves it through a Parcel as one
 * byte.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Заголовок свободного документа
 */
public class FreeDocInfoHeader implements Parcelable {
    /**
     * Входящий ли документ (от банка клиенту)
     */
    public boolean isIncome;

    public FreeDocInfoHeader(Parcel in) {
        // Only byte 1 reads back as true; any other value gives false.
        isIncome = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0, so the constructor's == 1 test restores the flag.
        dest.writeByte((byte) (isIncome ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs CREATOR to rebuild the header through the Parcel constructor.
     */
    public static final Creator<FreeDocInfoHeader> CREATOR = new Creator<FreeDocInfoHeader>() {
        @Override
        public FreeDocInfoHeader createFromParcel(Parcel in) {
            return new FreeDocInfoHeader(in);
        }

        @Override
        public FreeDocInfoHeader[] newArray(int size) {
            return new FreeDocInfoHeader[size];
        }
    };
}
