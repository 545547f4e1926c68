/*
 * Records one status of an operation: a status group code, its description, the user who acted,
 * notes and the date of transition. The code is parcelled as the enum constant's name and matched
 * back on read, and getCode and getNameAndDate give display-ready values.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Модель состояния
 */
public class State implements Parcelable {

    // Состояние в виде обозначения
    public PaymentStateGroup code;

    public String name;         // описание
    public String userName;     // имя пользователя, которое провело операцию на данном статусе
    public String notes;        // пояснения
    public String date;         // дата перехода в статус

    public State(Parcel in) {
        name = in.readString();
        userName = in.readString();
        String codeName = in.readString();
        // Starts from UNKNOWN so an empty or unrecognised code name still yields a group; the
        // match uses toString, which equals the written name() unless the enum overrides it.
        PaymentStateGroup group = PaymentStateGroup.UNKNOWN;
        if (!TextUtils.isEmpty(codeName)) {
            for (PaymentStateGroup chapterItem : PaymentStateGroup.values()) {
                if (codeName.equals(chapterItem.toString())) {
                    group = chapterItem;
                    break;
                }
            }
        }
        code = group;
        // Date is read before notes, matching writeToParcel, although the fields are declared the
        // other way round.
        date = in.readString();
        notes = in.readString();
    }

    /**
     * Возвращает код состояния
     */
    public PaymentStateGroup getCode() {
        // The public field can be null when set outside the Parcel constructor, so callers get
        // UNKNOWN instead.
        return code == null ? PaymentStateGroup.UNKNOWN : code;
    }

    /**
     * Возвращает описание состояния и дату
     */
    public String getNameAndDate() {
        // Joins the description and the date part produced by TimeUtils.substringDate with one
        // space.
        return name + " " + TimeUtils.substringDate(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userName);
        dest.writeString(code == null ? null : code.name());
        dest.writeString(date);
        dest.writeString(notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
