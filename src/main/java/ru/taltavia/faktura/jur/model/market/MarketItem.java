/*
 * A market entry that Android can pass between components inside a Parcel, and that sorts by its
 * sortIndex. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together. The source type travels as its enum constant name and is
 * matched back without regard to case.
 */
package ru.taltavia.faktura.jur.model.market;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public class MarketItem implements Parcelable, Comparable {

    public long id;
    public String imageUri;
    public String name;
    public String shortDescription;
    public String description;
    public String sourceRef;
    public MarketSourceType sourceType;
    public String sourceUrl;
    public int sortIndex;

    public MarketItem(Parcel in) {
        id = in.readLong();
        imageUri = in.readString();
        name = in.readString();
        shortDescription = in.readString();
        description = in.readString();
        sourceRef = in.readString();
        String sourceTypeStr = in.readString();
        MarketSourceType sourceType = null;
        // A linear scan over the enum constants, so a string with no match, or a null string,
        // leaves sourceType null instead of throwing as valueOf would.
        for (MarketSourceType currType : MarketSourceType.values()) {
            if (currType.name().equalsIgnoreCase(sourceTypeStr)) {
                sourceType = currType;
                break;
            }
        }
        this.sourceType = sourceType;
        sourceUrl = in.readString();
        sortIndex = in.readInt();
    }

    public static final Creator<MarketItem> CREATOR = new Creator<MarketItem>() {
        @Override
        public MarketItem createFromParcel(Parcel in) {
            return new MarketItem(in);
        }

        @Override
        public MarketItem[] newArray(int size) {
            return new MarketItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Sorts ascending by sortIndex, so an item with index 2 comes before one with index 5, and
        // equal indexes compare as equal. An argument that is not a MarketItem throws
        // ClassCastException.
        return Integer.compare(sortIndex, ((MarketItem) o).sortIndex);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imageUri);
        dest.writeString(name);
        dest.writeString(shortDescription);
        dest.writeString(description);
        dest.writeString(sourceRef);
        // A null sourceType is written as a null string, which the constructor reads back as null.
        dest.writeString(sourceType != null ? sourceType.name() : null);
        dest.writeString(sourceUrl);
        dest.writeInt(sortIndex);
    }
}
