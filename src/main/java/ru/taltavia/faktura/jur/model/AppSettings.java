package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс, описывающий настройки приложения, получаемые с сервера после авторизации пользователя
 */

public class AppSettings implements Parcelable {

    /**
     * Reads the feedback flag, then the skip count, which is the order writeToParcel uses. Keep
     * both methods in step when adding settings.
     */
    public AppSettings(Parcel in) {
        gatherFeedbackEnabled = in.readByte() != 0;
        // The skip count is a plain int, so a value missing from the server arrives as 0.
        gatherFeedbackSkipActionNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (gatherFeedbackEnabled ? 1 : 0));
        dest.writeInt(gatherFeedbackSkipActionNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * признак включенности в мобильном приложении функции получения отзывов
     */
    public boolean gatherFeedbackEnabled;
    /**
     * количество действий (отправка документа в банк, выход на другой экран), которое нужно пропустить до показа запроса на отзыв
     */
    public int gatherFeedbackSkipActionNumber;

    public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };
}
