/*
 * One labeled row for a confirmation screen: a string resource id for the title and the text shown
 * beside it, as built by PaymentConfirmationInfo.getPropsList.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PropsInfo implements Parcelable {
    public int titleId;
    /**
     * May be null, for example when a payment has no payer. writeString and readString keep the
     * null across a Parcel.
     */
    public String info;

    public PropsInfo(int titleId, String info) {
        this.titleId = titleId;
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.titleId);
        dest.writeString(this.info);
    }

    public PropsInfo(Parcel in) {
        this.titleId = in.readInt();
        this.info = in.readString();
    }

    public static final Creator<PropsInfo> CREATOR = new Creator<PropsInfo>() {
        @Override
        public PropsInfo createFromParcel(Parcel source) {
            return new PropsInfo(source);
        }

        @Override
        public PropsInfo[] newArray(int size) {
            return new PropsInfo[size];
        }
    };
}
