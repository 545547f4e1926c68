/*
 * Result of signing in: the user, their organizations and banks, plus app settings. The user and
 * both lists travel through a Parcel. appSettings is not written, so an instance rebuilt from a
 * Parcel has it null.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LoginInfo implements Parcelable {

    /**
     * Gson TypeTokens for the generic list types. Type erasure would otherwise hide the element
     * class when JSON arrays are parsed into ArrayList<Bank> or ArrayList<Organization>.
     */
    public static final Type BANK_LIST_TYPE = new TypeToken<ArrayList<Bank>>(){}.getType();
    public static final Type ORG_LIST_TYPE = new TypeToken<ArrayList<Organization>>(){}.getType();

    public User                    user;
    public ArrayList<Organization> organizations;
    public ArrayList<Bank>         banks;

    public AppSettings appSettings;

    public LoginInfo(Parcel in) {
        // The read order (user, organizations, banks) mirrors writeToParcel; each list is rebuilt
        // with its element class's CREATOR.
        user = in.readParcelable(User.class.getClassLoader());
        organizations = in.createTypedArrayList(Organization.CREATOR);
        banks = in.createTypedArrayList(Bank.CREATOR);
    }

    public LoginInfo() { }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeTypedList(organizations);
        dest.writeTypedList(banks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginInfo> CREATOR = new Creator() {
        @Override
        public LoginInfo createFromParcel(Parcel in) { return new LoginInfo(in); }

        @Override
        public LoginInfo[] newArray(int size) { return new LoginInfo[size]; }
    };
}
