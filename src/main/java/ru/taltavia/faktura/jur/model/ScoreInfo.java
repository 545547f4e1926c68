/*
 * Holds a score together with its status, last update text and the list of rules behind it, and
 * passes them through a Parcel. Each rule is rebuilt through ScoreRule's CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScoreInfo implements Parcelable {

    public String lastUpdate;
    public String status;
    public int score;

    public ArrayList<ScoreRule> rules;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastUpdate);
        dest.writeString(status);
        dest.writeInt(score);
        dest.writeTypedList(rules);
    }

    /**
     * Read order must match writeToParcel: lastUpdate, status, score, then rules. A null rules
     * list comes back null.
     */
    public ScoreInfo(Parcel in) {
        lastUpdate = in.readString();
        status = in.readString();
        score = in.readInt();
        rules = in.createTypedArrayList(ScoreRule.CREATOR);
    }

    public static final Creator<ScoreInfo> CREATOR = new Creator<ScoreInfo>() {
        public ScoreInfo createFromParcel(Parcel source) {
            return new ScoreInfo(source);
        }

        public ScoreInfo[] newArray(int size) {
            return new ScoreInfo[size];
        }
    };
}
