/*
 * Links an account to a service package over a date range and parcels that link.
 * Account.getCurrentAccountServicePackage unwraps servicePackageProduct from it, and
 * Account.isServicePackageExpired reads its expired flag.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountServicePackage implements Parcelable {
    public static final Creator<AccountServicePackage> CREATOR = new Creator<AccountServicePackage>() {
        @Override
        public AccountServicePackage createFromParcel(Parcel in) {
            return new AccountServicePackage(in);
        }

        @Override
        public AccountServicePackage[] newArray(int size) {
            return new AccountServicePackage[size];
        }
    };

    public long id;
    public long accountId;
    public String startDate;
    public String endDate;
    public boolean expired;
    public ServicePackage servicePackageProduct;

    public AccountServicePackage(Parcel in) {
        id = in.readLong();
        accountId = in.readLong();
        startDate = in.readString();
        endDate = in.readString();
        // Only the byte 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        expired = in.readByte() == 1;
        // The product may be null, in which case Account.getCurrentAccountServicePackage also
        // returns null.
        servicePackageProduct = in.readParcelable(ServicePackage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeParcelable(servicePackageProduct, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
