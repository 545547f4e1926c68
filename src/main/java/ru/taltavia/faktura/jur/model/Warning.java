/*
 * Parcelable warning with a numeric code, a message, a list of WarningButton and string
 * parameters. writeToParcel and the Parcel constructor follow the same sequence. The parameter map
 * is flattened to a count followed by alternating key and value strings.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Warning implements Parcelable {
    public int code;
    public String message;
    public List<WarningButton> buttons = new ArrayList<>();
    public HashMap<String, String> params = new HashMap<>();

    public Warning() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeTypedList(buttons);
        dest.writeInt(params.size());
        for (String key : params.keySet()) {
            dest.writeString(key);
            dest.writeString(params.get(key));
        }
    }

    /**
     * Field initialisers run before this body, so buttons and params are already empty collections
     * for readTypedList and the loop to fill.
     */
    public Warning(Parcel in) {
        code = in.readInt();
        message = in.readString();
        in.readTypedList(buttons, WarningButton.CREATOR);
        // The count written before the pairs says how many pairs follow; two pairs, for example,
        // are read back as four strings.
        final int keysCount = in.readInt();
        for (int i = 0; i < keysCount; i++) {
            String key = in.readString();
            String value = in.readString();
            params.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<>() {
        public Warning createFromParcel(Parcel in) {
            return new Warning(in);
        }

        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };

}
