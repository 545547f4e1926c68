/*
 * Holds a counterparty found by search, with tax IDs, bank details and contacts, builds its
 * one-line label for a list, and moves through a Parcel. Gson fills the public fields from the
 * server reply but skips the transient result kind, which is set separately and then travels
 * through the Parcel as its enum name. The write order in writeToParcel must match the read order
 * of the Parcel constructor, which starts with the superclass's own reads.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Модель контрагента
 */
public class SelectContragentItem extends SelectItem implements AdapterTitledElement {

    public String inn;
    public String kpp;
    public String accountNumber;
    public String phone;
    public String email;
    public String purpose;
    public String bankName;
    public String bankCity;
    public String bankBic;
    /**
     * Transient, so JSON parsing leaves it null; getTitle needs it set before use.
     */
    public transient RESULT_TYPE searchResultType;

    public SelectContragentItem(Parcel src) {
        super(src);
        name = src.readString();
        inn = src.readString();
        kpp = src.readString();
        purpose = src.readString();
        bankName = src.readString();
        bankCity = src.readString();
        bankBic = src.readString();
        accountNumber = src.readString();
        phone = src.readString();
        email = src.readString();
        // The result kind comes back as a name string; a null, empty or unknown name leaves the
        // field null.
        String resultType = src.readString();
        searchResultType = null;
        if (!TextUtils.isEmpty(resultType)) {
            for (RESULT_TYPE type : RESULT_TYPE.values()) {
                if (resultType.equals(type.toString())) {
                    searchResultType = type;
                    break;
                }
            }
        }
    }

    @Override
    public String getDisplayName(Context context) {
        // Appends only non-empty parts: name "Alpha", INN "7701", empty KPP and account "4070"
        // give the name, a space and the formatted INN, then a space and the formatted account,
        // with no KPP segment.
        String value = name;
        if (!TextUtils.isEmpty(inn)) {
            value = value + " " + context.getString(R.string.inn_value, inn);
        }
        if (!TextUtils.isEmpty(kpp)) {
            value = value + ", " + context.getString(R.string.kpp_value, kpp);
        }
        if (!TextUtils.isEmpty(accountNumber)) {
            value = value + " " + context.getString(R.string.account_value, accountNumber);
        }
        return value;
    }

    @Override
    public String getDisplayedValue(Context context) {
        return inn;
    }

    @Override
    public int getTitle() {
        return searchResultType.title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads through super(src) before its own reads begin with name, so what
        // is written ahead of that second name must match what the superclass constructor reads;
        // the remaining fields follow the constructor's order.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(name);
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(purpose);
        dest.writeString(bankName);
        dest.writeString(bankCity);
        dest.writeString(bankBic);
        dest.writeString(accountNumber);
        dest.writeString(phone);
        dest.writeString(email);
        // Null when the kind was never set, which the constructor turns back into null.
        dest.writeString(searchResultType == null ? null : searchResultType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Где найден контрагент: в справочнике или в глобальном поиске
     */
    public enum RESULT_TYPE {
        CONTRAGENT(R.string.directory),
        EXTERNAL(R.string.global_search);

        public int title;

        RESULT_TYPE(int value) {
            title = value;
        }
    }

    public static final Parcelable.Creator<SelectContragentItem> CREATOR = new Parcelable.Creator<SelectContragentItem>() {
        @Override
        public SelectContragentItem createFromParcel(Parcel source) {
            return new SelectContragentItem(source);
        }

        @Override
        public SelectContragentItem[] newArray(int size) {
            return new SelectContragentItem[size];
        }
    };
}
