/*
 * Pairs an Organization with a Bank and identifies the pair by the two ids alone, so it can be
 * passed through a Parcel and serve as a key in hash-based collections. equals and hashCode read
 * only organization.id and bank.id, and both fields must be non-null whenever either is called.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Organization;

/**
 * A client the user works for: one organization served by one bank. Two clients are equal when
 * both ids match.
 */
public class BankClient implements Parcelable {
    public Organization organization;
    public Bank bank;

    public BankClient(Organization organization, Bank bank) {
        this.organization = organization;
        this.bank = bank;
    }

    /**
     * Reads in the order writeToParcel writes: organization, then bank.
     */
    public BankClient(Parcel in) {
        organization = in.readParcelable(Organization.class.getClassLoader());
        bank = in.readParcelable(Bank.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BankClient)) return false;
        BankClient other = (BankClient) o;
        // All other fields of Organization and Bank are ignored. A null organization or bank on
        // either side throws NullPointerException.
        return organization.id == other.organization.id && bank.id == other.bank.id;
    }

    @Override
    public int hashCode() {
        // Example: organization.id 2 and bank.id 5 give 31*2+5 = 67. Equal clients always hash
        // alike, since both methods use the same two ids.
        return 31 * Long.hashCode(organization.id) + Long.hashCode(bank.id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeParcelable(organization, flags);
        dest.writeParcelable(bank, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BankClient> CREATOR = new Parcelable.Creator<BankClient>() {
        @Override
        public BankClient createFromParcel(Parcel in) {
            return new BankClient(in);
        }

        @Override
        public BankClient[] newArray(int size) {
            return new BankClient[size];
        }
    };
}
