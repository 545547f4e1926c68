/*
 * Models one dashboard event counter: an event type plus its count, kept both as display text and
 * as a number. Both constructors and setCount recompute countInt through getIntCount, so the two
 * forms stay in step.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.utils.NumberUtils;

public class DashboardEvent implements Parcelable, AdapterTitledElement {
    public EventType type;
    public String count;
    public int countInt;

    public DashboardEvent(EventType type, String count) {
        this.type = type;
        this.count = count;
        this.countInt = getIntCount(count);
    }

    // "99+" counts as 100, other values drop a trailing "+"
    public static int getIntCount(String val) {
        if("99+".equals(val)) return 100;
        // Otherwise every "+" is removed before parsing, so "5+" gives 5; null or "" give 0.
        return val != null && !val.isEmpty()? NumberUtils.parseInt(val.replace("+", ""), 0): 0;
    }

    public String getCount() {
        // A count of "0" is reported as null.
        return "0".equals(count)? null: count;
    }

    @Override
    public int getTitle() {
        return type.eventTitle;
    }

    public void setCount(int count) {
        // Counts of 100 and above are capped as "99+", which getIntCount turns back into 100; for
        // example, 150 becomes "99+" with countInt 100.
        this.count = count < 100? String.valueOf(count): "99+";
        this.countInt = getIntCount(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written by enum name and resolved through EventType.getByName on read.
        dest.writeString(this.type != null ? this.type.name() : null);
        dest.writeString(this.count);
    }

    public DashboardEvent(Parcel in) {
        String typeName = in.readString();
        this.type = EventType.getByName(typeName);
        this.count = in.readString();
        this.countInt = getIntCount(this.count);
    }

    public static final Creator<DashboardEvent> CREATOR = new Creator<DashboardEvent>() {
        @Override
        public DashboardEvent createFromParcel(Parcel source) {
            return new DashboardEvent(source);
        }

        @Override
        public DashboardEvent[] newArray(int size) {
            return new DashboardEvent[size];
        }
    };
}
