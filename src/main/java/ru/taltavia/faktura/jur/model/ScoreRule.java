/*
 * One scoring rule, with its name, description, suggested improvement action and score, carried
 * through a Parcel as an element of ScoreInfo's rules list.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreRule implements Parcelable{

    public String description;
    public String improveAction;
    public String name;
    public int score;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(improveAction);
        dest.writeString(name);
        dest.writeInt(score);
    }

    /**
     * Reads the three strings and then the int in exactly the order writeToParcel writes them.
     * Reordering either side shifts every later field.
     */
    public ScoreRule(Parcel in) {
        description = in.readString();
        improveAction = in.readString();
        name = in.readString();
        score = in.readInt();
    }

    public static final Creator<ScoreRule> CREATOR = new Creator<ScoreRule>() {
        public ScoreRule createFromParcel(Parcel source) {
            return new ScoreRule(source);
        }

        public ScoreRule[] newArray(int size) {
            return new ScoreRule[size];
        }
    };
}
