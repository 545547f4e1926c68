/*
 * Holds one typed map point that can be clustered on a map, sorted by distance and passed through
 * a Parcel. Its work schedule arrives as raw JSON and is parsed lazily by setWorkTime. That method
 * replaces scheduleJson with a parsed WorkSchedule and sets workTimeLoaded. The Parcel form writes
 * whichever of the two is current, keyed by that flag.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.rangepicker.LogUtils;

public class InputPoint implements ClusterItem, Parcelable, Comparable {
    public String name;
    public String address;
    /**
     * -1 marks a distance not yet computed. compareTo sorts such points before any real distance,
     * and MapObjectAdapter hides the distance for negative values.
     */
    public double distance = -1;
    public double latitude;
    public double longitude;
    public WorkSchedule schedule;
    public PointType type;
    public boolean workTimeLoaded;
    public String scheduleJson;
    public String id;
    public String info;
    public String discount;
    public String searchValue;

    public InputPoint(String id, double latitude, double longitude, String name, String address, String type, String info, String discount, String scheduleJson) {
        this.type = PointType.getByType(type);
        this.id = id;
        this.name = name;
        this.address = address;
        this.scheduleJson = scheduleJson;
        this.workTimeLoaded = false;
        // Lower-cased name followed by lower-cased address, used as one search key; name and
        // address must both be non-null here. E.g. "Main" and "Lenina 5" give "mainlenina 5".
        this.searchValue = name.toLowerCase() + address.toLowerCase();
        this.info = info;
        this.discount = discount;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compareTo(Object object) {
        // Sorts ascending by distance through Double.compare. The cast needs another InputPoint,
        // otherwise it throws ClassCastException.
        InputPoint o = (InputPoint) object;
        return Double.compare(distance, o.distance);
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getSnippet() {
        return address;
    }

    @Override
    public String getTitle() {
        return name;
    }

    /**
     * Parses the schedule at most once. After the first call workTimeLoaded is true and
     * scheduleJson is null, so later calls do nothing, even when that first parse produced no
     * schedule.
     */
    public void setWorkTime() {
        if (!workTimeLoaded) {
            WorkSchedule workSchedule = null;
            if (!TextUtils.isEmpty(scheduleJson)) {
                try {
                    JSONObject object = new JSONObject(scheduleJson);
                    workSchedule = new WorkSchedule();
                    workSchedule.daySchedule = new int[7][];
                    // "s" holds one array of times per day of the week
                    JSONArray days = object.optJSONArray("s");
                    // Only an array of exactly seven days is read; otherwise every day row stays
                    // null. A missing day leaves its row null, and a non-numeric time becomes -1.
                    if (days != null && days.length() == 7) {
                        for (int i = 0; i < days.length(); i++) {
                            JSONArray day = days.optJSONArray(i);
                            if (day != null) {
                                workSchedule.daySchedule[i] = new int[day.length()];
                                for (int j = 0; j < day.length(); j++) {
                                    workSchedule.daySchedule[i][j] = day.optInt(j, -1);
                                }
                            }
                        }
                    }
                    // A missing "g" key gives null.
                    workSchedule.offsetGMT = object.optString("g", null);
                    workSchedule.initTimeZone();
                } catch (JSONException e) {
                    LogUtils.w(WorkSchedule.class.getSimpleName(), e.getMessage());
                }
            }
            schedule = workSchedule;
            workTimeLoaded = true;
            // The raw text is dropped once handled, so from here on only schedule is kept.
            scheduleJson = null;
        }
    }

    public static final Parcelable.Creator<InputPoint> CREATOR = new Creator<InputPoint>() {
        @Override
        public InputPoint createFromParcel(Parcel source) {
            return new InputPoint(source);
        }

        @Override
        public InputPoint[] newArray(int size) {
            return new InputPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the read order of the Parcel constructor, and any change must be
        // made in both. The flag byte decides whether a parsed schedule or the raw JSON string
        // follows.
        dest.writeString(type.type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(info);
        dest.writeString(discount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeByte((byte) (workTimeLoaded ? 1 : 0));
        if (workTimeLoaded) {
            dest.writeParcelable(schedule, flags);
        } else {
            dest.writeString(scheduleJson);
        }
    }

    public InputPoint(Parcel src) {
        type = PointType.getByType(src.readString());
        id = src.readString();
        name = src.readString();
        address = src.readString();
        // searchValue is not written to the Parcel, so it is rebuilt here from name and address.
        searchValue = name.toLowerCase() + address.toLowerCase();
        info = src.readString();
        discount = src.readString();
        latitude = src.readDouble();
        longitude = src.readDouble();
        distance = src.readDouble();
        workTimeLoaded = src.readByte() == 1;
        if (workTimeLoaded) {
            schedule = src.readParcelable(WorkSchedule.class.getClassLoader());
        } else {
            scheduleJson = src.readString();
        }
    }
}
