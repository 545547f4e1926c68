/*
 * Holds one user bank account and moves it between components as a Parcelable. Money amounts are
 * BigDecimal values carried as strings and the account type travels as its enum name. The
 * settings, service package, info list and statement state travel as nested parcelables. The
 * constructor must read fields in exactly the order writeToParcel writes them. Helper getters
 * format the number and balance for lists, and they derive states such as closed, statement
 * expired or package expired from nullable fields.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Счет пользователя
 */
public class Account extends Persistent {
    /**
     * AccountList uses this creator to rebuild its typed list of accounts.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public long bankId;
    public String name;
    public String number;
    public Currency currency;
    public BigDecimal saldo;
    /**
     * Запланированный остаток
     */
    public BigDecimal plannedBalance;
    /**
     * Сумма подготовленных на счете платежей
     */
    public BigDecimal preparedSum;
    /**
     * Сумма отправленных с счета платежей
     */
    public BigDecimal sentSum;
    /**
     * Сумма полученных по счету платежей
     */
    public BigDecimal receivedSum;
    /**
     * Сумма платежей, выпущеных по счету карт
     */
    public BigDecimal cardSum;
    public String onlineBalance;
    public String openDate;
    public String closeDate;
    public AccountType type;
    public AccountSettings settings;
    public AccountServicePackage currentAccountServicePackage;
    public ArrayList<AccountInfo> accountInfoList;
    /**
     * Можно ли назначать на данный счет пакет услуг
     */
    public boolean servicePackageCanBeSet;
    /**
     * Можно ли управлять счетом на уровне счета
     */
    public boolean userManagedAccount;
    /**
     * Есть ли прикреплённые к счету корпоративные карты
     */
    public boolean hasCorporateCards;
    /**
     * Транзитный ли счёт
     */
    public boolean isTransit;
    public AccountStatementState statementState;

    /**
     * writeToParcel writes persistentId and id before bankId, so super(in) must consume those two
     * longs. Every later read below mirrors the write order one for one.
     */
    public Account(Parcel in) {
        super(in);
        bankId = in.readLong();
        name = in.readString();
        number = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        String str = in.readString();
        // Amounts travel as strings so that null survives: a null field writes a null string and
        // reads back as null. A value such as 1500.50 round-trips through toString and new
        // BigDecimal with its scale kept.
        saldo = str == null ? null : new BigDecimal(str);
        str = in.readString();
        plannedBalance = str == null ? null : new BigDecimal(str);
        str = in.readString();
        preparedSum = str == null ? null : new BigDecimal(str);
        str = in.readString();
        sentSum = str == null ? null : new BigDecimal(str);
        str = in.readString();
        receivedSum = str == null ? null : new BigDecimal(str);
        str = in.readString();
        cardSum = str == null ? null : new BigDecimal(str);
        onlineBalance = in.readString();
        openDate = in.readString();
        closeDate = in.readString();
        // The type is matched against the enum constant names, and null, empty or unknown text
        // falls back to ACTIVE. So "PASSIVE" gives PASSIVE, but a null type written by
        // writeToParcel reads back as ACTIVE.
        String typeStr = in.readString();
        AccountType accountType;
        if (!TextUtils.isEmpty(typeStr)) {
            accountType = AccountType.ACTIVE;
            for (AccountType t : AccountType.values()) {
                if (typeStr.equals(t.toString())) {
                    accountType = t;
                    break;
                }
            }
        } else {
            accountType = AccountType.ACTIVE;
        }
        type = accountType;
        settings = in.readParcelable(AccountSettings.class.getClassLoader());
        currentAccountServicePackage = in.readParcelable(ServicePackage.class.getClassLoader());
        // A null list written by writeTypedList comes back as null, not as an empty list.
        accountInfoList = in.createTypedArrayList(AccountInfo.CREATOR);
        // Each flag is one byte, and only the value 1 reads as true.
        servicePackageCanBeSet = in.readByte() == 1;
        userManagedAccount = in.readByte() == 1;
        hasCorporateCards = in.readByte() == 1;
        isTransit = in.readByte() == 1;
        statementState = in.readParcelable(AccountStatementState.class.getClassLoader());
    }

    /**
     * Returns null when no currency is attached, and getListInfo passes that null on to the
     * formatter.
     */
    public String getCurrencyCode() {
        return currency == null ? null : currency.code;
    }

    /**
     * Unwraps the product from the account's current package link, or returns null when there is
     * no link.
     */
    public ServicePackage getCurrentAccountServicePackage() {
        return currentAccountServicePackage != null
                ? currentAccountServicePackage.servicePackageProduct
                : null;
    }

    @Override
    public String getListTitle(Context context) {
        return getNumber();
    }

    @Override
    public String getListSubtitle(Context context) {
        return name;
    }

    @Override
    public String getListInfo(Context context) {
        return NumberUtils.formatSumCur(saldo, getCurrencyCode());
    }

    /**
     * The mask groups have sizes 5, 3, 1, 4, 7 and 5. They are separated by non-breaking spaces
     * (U+00A0), so line breaking does not split the formatted number between groups.
     */
    public String getNumber() {
        return AppUtils.mask(number, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    /**
     * Puts the name and the masked number on two lines; a null name prints as the text null.
     */
    public String getNameWithNumber() {
        return name + "\n" + getNumber();
    }

    /**
     * Uses persistentId, not id, as the product identifier.
     */
    @Override
    public String getProductId() {
        return String.valueOf(persistentId);
    }

    @Override
    public boolean isTransit() {
        return isTransit;
    }

    /**
     * An account counts as closed as soon as closeDate holds any non-empty text; null or empty
     * means open.
     */
    public boolean isClose() {
        return !TextUtils.isEmpty(closeDate);
    }

    /**
     * Both statement checks return false when no statement state is attached.
     */
    public boolean isStatementExpired() {
        return statementState != null && statementState.statementExpired;
    }

    public boolean isStatementUpdateTimeSet() {
        return statementState != null && !TextUtils.isEmpty(statementState.lastStatementUpdate);
    }

    /**
     * Returns false when no service package is attached.
     */
    public boolean isServicePackageExpired() {
        return currentAccountServicePackage != null && currentAccountServicePackage.expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(persistentId);
        dest.writeLong(id);
        dest.writeLong(bankId);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeParcelable(currency, flags);
        dest.writeString(saldo == null ? null : saldo.toString());
        dest.writeString(plannedBalance == null ? null : plannedBalance.toString());
        dest.writeString(preparedSum == null ? null : preparedSum.toString());
        dest.writeString(sentSum == null ? null : sentSum.toString());
        dest.writeString(receivedSum == null ? null : receivedSum.toString());
        dest.writeString(cardSum == null ? null : cardSum.toString());
        dest.writeString(onlineBalance);
        dest.writeString(openDate);
        dest.writeString(closeDate);
        // Written with name(), which equals toString() for this enum, so the reader's match
        // succeeds.
        dest.writeString(type != null ? type.name() : null);
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(currentAccountServicePackage, flags);
        dest.writeTypedList(accountInfoList);
        dest.writeByte((byte) (servicePackageCanBeSet ? 1 : 0));
        dest.writeByte((byte) (userManagedAccount ? 1 : 0));
        dest.writeByte((byte) (hasCorporateCards ? 1 : 0));
        dest.writeByte((byte) (isTransit ? 1 : 0));
        dest.writeParcelable(statementState, flags);
    }

    public enum AccountType {
        ACTIVE, PASSIVE
    }
}
