/*
 * Holds an immutable help entry of title, text and subtext that can be passed between Android
 * components through Parcel. Both constructors set all three final fields, and the Parcel
 * constructor reads them in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Информация для помощи
 */
public class HelpInfo implements Parcelable {

    public final String title;
    public final String text;
    public final String subText;

    public HelpInfo(String title, String text, String subText) {
        this.title = title;
        this.text = text;
        this.subText = subText;
    }

    public HelpInfo(Parcel in) {
        title = in.readString();
        text = in.readString();
        subText = in.readString();
    }

    public static final Creator<HelpInfo> CREATOR = new Creator<HelpInfo>() {
        @Override
        public HelpInfo createFromParcel(Parcel in) {
            return new HelpInfo(in);
        }

        @Override
        public HelpInfo[] newArray(int size) {
            return new HelpInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay title, text, subText to match the Parcel constructor.
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(subText);
    }
}
