/*
 * An organization with its registration data, name, nameEn and legal address fields, free-document
 * settings per bank, and the ids of its banks. Fields are parcelled in a fixed order, with the
 * bank ids placed behind a count. Its identity is the numeric id alone.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Organization implements Parcelable {

    public long id;
    public String regNumber;
    public String name, nameEn, inn, kpp, legalAddress, legalAddressEn;

    public ArrayList<FreeDocBankSettings> freeDocSettings;

    public ArrayList<Long> banks;

    public Organization(Parcel in) {
        id = in.readLong();
        regNumber = in.readString();
        name = in.readString();
        nameEn = in.readString();
        inn = in.readString();
        kpp = in.readString();
        legalAddress = in.readString();
        legalAddressEn = in.readString();

        freeDocSettings = in.createTypedArrayList(FreeDocBankSettings.CREATOR);

        // The count written first decides whether banks is read at all. With 0, banks stays null,
        // so an empty list that was written comes back as null rather than as an empty list.
        int bankCount = in.readInt();
        if(bankCount > 0) {
            banks = new ArrayList<>(bankCount);
            in.readList(banks, Long.class.getClassLoader());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only id matters: two instances with the same id are equal even if their names or banks
        // differ.
        return o instanceof Organization && id == ((Organization) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, like Long.hashCode; for example, id = 2^32 + 3
        // gives 3 ^ 1 = 2.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(regNumber);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(legalAddress);
        dest.writeString(legalAddressEn);
        dest.writeTypedList(freeDocSettings);

        // A null or empty banks list both write a count of 0 and no list, matching the
        // constructor's check.
        int bankCount = banks == null ? 0 : banks.size();
        dest.writeInt(bankCount);
        if (bankCount > 0) {
            dest.writeList(banks);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator() {
        @Override
        public Organization createFromParcel(Parcel in) { return new Organization(in); }

        @Override
        public Organization[] newArray(int size) { return new Organization[size]; }
    };
}
