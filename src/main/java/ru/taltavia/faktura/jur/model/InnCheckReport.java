/*
 * Holds the result of an INN check, made of a color code and a hint text, and maps the color to a
 * circle drawable for display. Here it is created only from a Parcel, which supplies color and
 * hint in the order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class InnCheckReport implements Parcelable {
    /**
     * Цвет результата проверки: GREEN, YELLOW, RED или BLACK.
     */
    public String color;
    /**
     * Текст подсказки с комментарием к цвету
     */
    public String hint;

    public InnCheckReport(Parcel in) {
        color = in.readString();
        hint = in.readString();
    }

    /**
     * Maps the color to a drawable. Null, empty or any unrecognized value gives the gray circle,
     * and matching is case-sensitive, so a lower-case green also gets gray. YELLOW shows the
     * orange circle.
     */
    public int getColorIcon() {
        int colorIcon;
        // The emptiness check must come first, because a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(color)) {
            colorIcon = R.drawable.bg_circle_inn_gray;
        } else {
            switch (color) {
                case "YELLOW": {
                    colorIcon = R.drawable.bg_circle_orange;
                } break;

                case "RED": {
                    colorIcon = R.drawable.bg_circle_red;
                } break;

                case "BLACK": {
                    colorIcon = R.drawable.bg_circle_black;
                } break;

                case "GREEN": {
                    colorIcon = R.drawable.bg_circle_green;
                } break;

                default: {
                    colorIcon = R.drawable.bg_circle_inn_gray;
                } break;
            }
        }
        return colorIcon;
    }

    public static final Creator<InnCheckReport> CREATOR = new Creator<InnCheckReport>() {
        @Override
        public InnCheckReport createFromParcel(Parcel in) {
            return new InnCheckReport(in);
        }

        @Override
        public InnCheckReport[] newArray(int size) {
            return new InnCheckReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeString(hint);
    }
}
