/*
 * Collects TurnoverTotal entries keyed by their date string. Parceling writes the key array first
 * and then one TurnoverTotal per key in that array's order. The Parcel constructor reads the keys
 * and then pairs each key with the next value in the same order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class TurnoverTotalsList implements Parcelable {
    public HashMap<String, TurnoverTotal> totals = new HashMap<>();

    public TurnoverTotalsList() {
    }

    /**
     * A null list is ignored; because keys come from each total's date, a later total for the same
     * date replaces the earlier one.
     */
    public void addTotals(ArrayList<TurnoverTotal> totals) {
        if (totals != null) {
            for (TurnoverTotal total : totals) {
                this.totals.put(total.date, total);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keys are copied into an array once so the same order serves both the key list and the
        // values written after it.
        final String[] keys = totals.keySet().toArray(new String[0]);
        dest.writeStringArray(keys);
        for (String key : keys) {
            dest.writeParcelable(totals.get(key), flags);
        }
    }

    public TurnoverTotalsList(Parcel in) {
        String[] keys = in.createStringArray();
        totals = new HashMap<>(keys.length);
        for (String key : keys) {
            final TurnoverTotal total = in.readParcelable(TurnoverTotal.class.getClassLoader());
            totals.put(key, total);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TurnoverTotalsList> CREATOR = new Parcelable.Creator<>() {
        public TurnoverTotalsList createFromParcel(Parcel in) {
            return new TurnoverTotalsList(in);
        }

        public TurnoverTotalsList[] newArray(int size) {
            return new TurnoverTotalsList[size];
        }
    };
}
