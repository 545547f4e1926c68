/*
 * Holds one immutable name/value pair of a request parameter that can travel inside a Parcel;
 * equality and hash use both strings, which Request relies on when it compares parameter lists
 * with contains.
 */
package ru.taltavia.faktura.network.request;

import android.os.Parcel;
import android.os.Parcelable;

public class Parameter implements Parcelable {
    /**
     * Lets Parcel rebuild pairs, for example through readTypedList in the Request Parcel
     * constructor.
     */
    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
    public final String name;
    public final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o == null || Parameter.class != o.getClass()) {
                return false;
            }
            Parameter p = (Parameter) o;
            // Both fields are dereferenced here and in hashCode, so a pair needs a non-null name
            // and value to be compared or hashed.
            if (!(this.name.equals(p.name) && this.value.equals(p.value))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return (this.name.hashCode() * 31) + this.value.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", value='");
        sb.append(this.value);
        sb.append('\'');
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes name then value; the Parcel constructor must read them back in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public Parameter(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }
}
