/*
 * Models a client's bank with its requisites, contacts, support emails and a nested BankSettings.
 * Equality and hash code depend only on id. hasContacts combines the contact lists with the chat
 * setting to decide whether the bank can be reached at all. Instances are built either from a
 * name, a bic and parallel contact and note lists, or from a Parcel that writeToParcel filled in
 * the same field order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Банк клиента
 */
public class Bank implements Parcelable {
    public long id;

    public String name;
    /**
     * Международное название банка
     */
    public String internationalName;
    public String bic;
    public String correspondentAccount;
    public String address;
    public String addressEn;
    public String swift;
    public boolean mainBranch;
    public Long branchId;
    public ArrayList<BankContact> contacts;
    public ArrayList<String> supportEmails;
    public String inn;
    public ArrayList<String> kppList;
    public BankSettings settings;

    @Override
    public boolean equals(Object object) {
        // Only id is compared, and objects built with the list constructor keep id 0, so all such
        // objects are equal to each other.
        return object instanceof Bank && id == ((Bank) object).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Проверка на наличие контактов в банке
     *
     * @param checkChat - флаг проверки на наличие канала связи с поддержкой банка
     * @return - true, если без учета наличия канала связи с поддержкой банк обладает контактной информацией
     * или он есть и флаг разрешения на отправку сообщения в поддержку банка = true
     */
    public boolean hasContacts(boolean checkChat) {
        // Gives false only when contacts and support emails are both null or empty and chat does
        // not count. With no contacts, no emails, checkChat true and chatType "MOBILE" the result
        // is true; the same bank with checkChat false gives false.
        return !(((contacts == null) || contacts.isEmpty())
                && ((supportEmails == null) || supportEmails.isEmpty())
                && !(checkChat && (settings != null) && settings.isChatEnabled()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Pairs each contact with the note at the same index, and missing notes become null. Null or
     * empty contacts leave this.contacts null.
     */
    public Bank(String name, String bic, boolean mainBranch, List<String> contacts, List<String> notes, List<String> supportEmails) {
        this.name = name;
        this.bic = bic;
        this.mainBranch = mainBranch;
        if (contacts != null && !contacts.isEmpty()) {
            this.contacts = new ArrayList<>(contacts.size());
            for (int i = 0; i < contacts.size(); i++) {
                String contact = contacts.get(i);
                // For example, contacts [a, b] with notes [n] give BankContact(a, n) and
                // BankContact(b, null).
                String note = (notes == null || notes.size() <= i) ? null : notes.get(i);
                this.contacts.add(new BankContact(contact, note));
            }
        }
        // List.remove drops one occurrence per call and returns true while it found one, so the
        // empty-bodied loop strips every "" entry; null entries are kept.
        if (supportEmails != null) {
            this.supportEmails = new ArrayList<>(supportEmails);
            // вычистим пустые имейлы
            while (this.supportEmails.remove("")) ;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.internationalName);
        dest.writeString(this.bic);
        dest.writeString(this.correspondentAccount);
        dest.writeString(this.address);
        dest.writeString(this.addressEn);
        dest.writeString(this.swift);
        dest.writeByte(this.mainBranch ? (byte) 1 : (byte) 0);
        dest.writeValue(this.branchId);
        dest.writeTypedList(this.contacts);
        dest.writeStringList(this.supportEmails);
        dest.writeString(this.inn);
        dest.writeStringList(this.kppList);
        dest.writeParcelable(this.settings, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later read.
     */
    public Bank(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.internationalName = in.readString();
        this.bic = in.readString();
        this.correspondentAccount = in.readString();
        this.address = in.readString();
        this.addressEn = in.readString();
        this.swift = in.readString();
        this.mainBranch = in.readByte() != 0;
        this.branchId = (Long) in.readValue(Long.class.getClassLoader());
        this.contacts = in.createTypedArrayList(BankContact.CREATOR);
        this.supportEmails = in.createStringArrayList();
        this.inn = in.readString();
        this.kppList = in.createStringArrayList();
        this.settings = in.readParcelable(BankSettings.class.getClassLoader());
    }

    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel source) {
            return new Bank(source);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };
}
