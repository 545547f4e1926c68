/*
 * Wraps the user's accounts for parcelling and also serves as a comparator for ordering them. The
 * list is parcelled as one typed list through Account.CREATOR. The two filter methods build fresh
 * lists without touching the stored one.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Список счетов пользователя
 */
public class AccountList implements Parcelable, Comparator<Account> {
    public static final Creator<AccountList> CREATOR = new Creator<AccountList>() {
        @Override
        public AccountList createFromParcel(Parcel in) {
            return new AccountList(in);
        }

        @Override
        public AccountList[] newArray(int size) {
            return new AccountList[size];
        }
    };

    public ArrayList<Account> accounts;

    public AccountList(Parcel in) {
        accounts = in.createTypedArrayList(Account.CREATOR);
    }

    /**
     * Example: bank ids 7 and 3 give -1, so bank 7 comes first. With equal bank ids, a closed x
     * against an open y gives 1. Equal bank id and equal state return 0, and a stable sort leaves
     * such pairs in input order.
     */
    @Override
    public int compare(Account x, Account y) {
        // Higher bank id first, then open accounts before closed ones
        if (x.bankId > y.bankId) {
            return -1;
        } else if (x.bankId < y.bankId) {
            return 1;
        }

        boolean xClose = x.isClose();
        boolean yClose = y.isClose();
        if (xClose && !yClose) {
            return 1;
        } else if (!xClose && yClose) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns an empty list, never null, when accounts is null or no account allows a service
     * package.
     */
    public ArrayList<Account> getServicePackageAccounts() {
        ArrayList<Account> result = new ArrayList<>();

        if (accounts != null) {
            for (Account a : accounts) {
                if (a.servicePackageCanBeSet) {
                    result.add(a);
                }
            }
        }

        return result;
    }

    /**
     * Keeps only the accounts that have no close date and are user-managed.
     */
    public ArrayList<Account> getOpenManagedAccounts() {
        ArrayList<Account> result = new ArrayList<>();

        if (accounts != null) {
            for (Account a : accounts) {
                if (!a.isClose()
                        && a.userManagedAccount) {
                    result.add(a);
                }
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(accounts);
    }
}
