/*
 * A market section that carries its own list of MarketItem entries inside a Parcel and sorts by
 * sortIndex. The constructor reads the fields in the order writeToParcel writes them. The element
 * list goes last: each item is written through MarketItem.writeToParcel and rebuilt with
 * MarketItem.CREATOR.
 */
package ru.taltavia.faktura.jur.model.market;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class MarketSection implements Parcelable, Comparable {

    public long id;
    public String imageUri;
    public String name;
    public String shortDescription;
    public int sortIndex;
    public ArrayList<MarketItem> elementList;

    public MarketSection(Parcel in) {
        id = in.readLong();
        imageUri = in.readString();
        name = in.readString();
        shortDescription = in.readString();
        sortIndex = in.readInt();
        // Reads the list that writeTypedList wrote; a null list on the writing side comes back as
        // null here, not as an empty list.
        elementList = in.createTypedArrayList(MarketItem.CREATOR);
    }

    public static final Creator<MarketSection> CREATOR = new Creator<MarketSection>() {
        @Override
        public MarketSection createFromParcel(Parcel in) {
            return new MarketSection(in);
        }

        @Override
        public MarketSection[] newArray(int size) {
            return new MarketSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Same ordering as MarketItem: ascending by sortIndex, and ClassCastException for any
        // other type.
        return Integer.compare(sortIndex, ((MarketSection) o).sortIndex);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imageUri);
        dest.writeString(name);
        dest.writeString(shortDescription);
        dest.writeInt(sortIndex);
        dest.writeTypedList(elementList);
    }
}
