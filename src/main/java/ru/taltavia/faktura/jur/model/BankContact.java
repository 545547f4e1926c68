/*
 * Holds one bank contact, made of a phone, a note and a list of emails, and parcels them in that
 * order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BankContact implements Parcelable {
    public String phone;
    public String notes;
    public ArrayList<String> emails;

    /**
     * Leaves every field null.
     */
    public BankContact(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.notes);
        dest.writeStringList(this.emails);
    }

    /**
     * Used by Bank's list constructor; emails stays null here, writeStringList writes it as a null
     * list, and createStringArrayList reads it back as null.
     */
    public BankContact(String contact, String notes) {
        this.phone = contact;
        this.notes = notes;
    }

    /**
     * Reads phone, notes and emails in the order writeToParcel writes them.
     */
    public BankContact(Parcel in) {
        this.phone = in.readString();
        this.notes = in.readString();
        this.emails = in.createStringArrayList();
    }

    public static final Parcelable.Creator<BankContact> CREATOR = new Parcelable.Creator<BankContact>() {
        @Override
        public BankContact createFromParcel(Parcel source) {
            return new BankContact(source);
        }

        @Override
        public BankContact[] newArray(int size) {
            return new BankContact[size];
        }
    };
}
