/*
 * Groups a list of money movements with their turnover totals and parcels both as typed lists,
 * motions first.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Список движения средств
 */
public class MotionsList implements Parcelable {

    public List<Motion> motions;
    public ArrayList<TurnoverTotal> turnoverTotals;

    public MotionsList(List<Motion> motions, ArrayList<TurnoverTotal> turnoverTotals) {
        this.motions = motions;
        this.turnoverTotals = turnoverTotals;
    }

    public MotionsList(Parcel in) {
        // The Parcel path yields an ArrayList of Motion rebuilt through Motion.CREATOR (or null if
        // null was written), while the other constructor keeps whatever List the caller passes.
        motions = in.createTypedArrayList(Motion.CREATOR);
        turnoverTotals = in.createTypedArrayList(TurnoverTotal.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each Motion with Motion.writeToParcel, so the Operation fields and
        // then the Motion fields of each element land in order.
        dest.writeTypedList(motions);
        dest.writeTypedList(turnoverTotals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MotionsList> CREATOR = new Parcelable.Creator() {
        @Override
        public MotionsList createFromParcel(Parcel in) { return new MotionsList(in); }

        @Override
        public MotionsList[] newArray(int size) { return new MotionsList[size]; }
    };
}
