package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Элемент списка выбора: значение для сервера (id) и название
 */
public class SelectItem implements Parcelable {
    public String id;
    public String name;

    public SelectItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id and name; subclasses read their own fields after these.
     */
    public SelectItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Text of the item in a list.
     */
    public String getDisplayName(Context context) {
        return name;
    }

    /**
     * Text put into the field once the item is chosen.
     */
    public String getDisplayedValue(Context context) {
        return getDisplayName(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectItem)) return false;
        SelectItem that = (SelectItem) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    /**
     * The server value, so a list of items reads as "[id1, id2]".
     */
    @Override
    public String toString() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectItem> CREATOR = new Creator<SelectItem>() {
        @Override
        public SelectItem createFromParcel(Parcel in) {
            return new SelectItem(in);
        }

        @Override
        public SelectItem[] newArray(int size) {
            return new SelectItem[size];
        }
    };
}
