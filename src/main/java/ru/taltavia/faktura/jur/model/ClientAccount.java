/*
 * Holds a client account's name, KPP, INN, account number and bank as strings and parcels them in
 * that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.chat.AppUtils;

public class ClientAccount implements Parcelable {
    public String name;
    public String kpp;
    public String inn;
    public String account;
    public String bank;

    public ClientAccount(Parcel in){
        name = in.readString();
        kpp = in.readString();
        inn = in.readString();
        account = in.readString();
        bank = in.readString();
    }

    /**
     * Returns the account passed through AppUtils.mask with a pattern whose # groups of 5, 3, 1,
     * 4, 7 and 5 are joined by non-breaking spaces; the raw value stays in account and is what
     * gets parcelled.
     */
    public String getAccount() {
        return AppUtils.mask(account, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(kpp);
        parcel.writeString(inn);
        parcel.writeString(account);
        parcel.writeString(bank);
    }
    public static final Creator<ClientAccount> CREATOR = new Creator<ClientAccount>() {
        @Override
        public ClientAccount createFromParcel(Parcel in) {
            return new ClientAccount(in);
        }

        @Override
        public ClientAccount[] newArray(int size) {
            return new ClientAccount[size];
        }
    };
}
