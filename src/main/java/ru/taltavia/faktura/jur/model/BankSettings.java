/*
 * Carries per-bank feature switches that decide which sections and options the app offers, along
 * with email poll settings and the chat type. The Parcel constructor reads ten flag bytes, then
 * the nested EmailSettings, then the chat type, matching writeToParcel step by step.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс, описывающий настройки банка
 */
public class BankSettings implements Parcelable {
    public boolean showDeposit;
    public boolean showLoans;
    public boolean showServicePackages;
    public boolean setPackageRequired;
    public boolean showMarketplace;
    public boolean pushNotificationAllowed;
    public boolean showClientEvaluation;
    public boolean showCorpCards;
    public boolean secureBank;
    public boolean whiteAccountEnabled;
    public EmailSettings bankEmailPoll;
    /**
     * Тип чата для банка
     */
    public String chatType;

    /**
     * Chat counts as enabled only when chatType is exactly "MOBILE"; null or any other value,
     * including lower case, gives false. Bank.hasContacts relies on this when it is asked to
     * consider chat.
     */
    public boolean isChatEnabled() {
        return "MOBILE".equals(chatType);
    }

    public BankSettings(Parcel in) {
        // A flag is true only for byte 1, and writeToParcel writes only 0 or 1, so both sides
        // agree.
        showDeposit = in.readByte() == 1;
        showLoans = in.readByte() == 1;
        showServicePackages = in.readByte() == 1;
        setPackageRequired = in.readByte() == 1;
        showMarketplace = in.readByte() == 1;
        pushNotificationAllowed = in.readByte() == 1;
        showClientEvaluation = in.readByte() == 1;
        showCorpCards = in.readByte() == 1;
        secureBank = in.readByte() == 1;
        whiteAccountEnabled = in.readByte() == 1;
        // bankEmailPoll may be null; readParcelable returns null when writeParcelable was given
        // null.
        bankEmailPoll = in.readParcelable(EmailSettings.class.getClassLoader());
        chatType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeByte((byte) (showDeposit ? 1 : 0));
        dest.writeByte((byte) (showLoans ? 1 : 0));
        dest.writeByte((byte) (showServicePackages ? 1 : 0));
        dest.writeByte((byte) (setPackageRequired ? 1 : 0));
        dest.writeByte((byte) (showMarketplace ? 1 : 0));
        dest.writeByte((byte) (pushNotificationAllowed ? 1 : 0));
        dest.writeByte((byte) (showClientEvaluation ? 1 : 0));
        dest.writeByte((byte) (showCorpCards ? 1 : 0));
        dest.writeByte((byte) (secureBank ? 1 : 0));
        dest.writeByte((byte) (whiteAccountEnabled ? 1 : 0));
        dest.writeParcelable(bankEmailPoll, i);
        dest.writeString(chatType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankSettings> CREATOR = new Creator<BankSettings>() {
        @Override
        public BankSettings createFromParcel(Parcel in) {
            return new BankSettings(in);
        }

        @Override
        public BankSettings[] newArray(int size) {
            return new BankSettings[size];
        }
    };
}
