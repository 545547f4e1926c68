/*
 * Abstract base for account operations: it holds the common document fields, the default account
 * roles and the shared Parcel layout. Subclasses such as Motion call the Parcel constructor and
 * writeToParcel first, then append their own fields. Subclasses supply their own CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;

public abstract class Operation implements AdapterOperation {

    public long          id;
    public String        number, docName;
    public ClientAccount payer, payee;
    public Budget        budget;
    public String        date;
    public Currency      currency;
    public String        purpose;

    public Operation(Parcel in) {
        // The read order (id, number, docName, currency, date, purpose, payer, payee, budget)
        // matches writeToParcel exactly. Changing one without the other shifts every later field,
        // including those of subclasses.
        id = in.readLong();
        number = in.readString();
        docName = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        date = in.readString();
        purpose = in.readString();

        payer = in.readParcelable(ClientAccount.class.getClassLoader());
        payee = in.readParcelable(ClientAccount.class.getClassLoader());
        budget = in.readParcelable(Budget.class.getClassLoader());
    }

    /**
     * The defaults treat the operation as a debit with the payer as the client's own account;
     * Motion overrides all three of these methods.
     */
    public boolean isDebit() {
        return true;
    }

    public String getCurrencyCode() {
        // A missing currency gives null rather than an exception.
        if (currency == null) return null;
        return currency.code;
    }

    public ClientAccount getOwnAccount() {
        return payer;
    }

    public ClientAccount getOtherAccount() {
        return payee;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(number);
        dest.writeString(docName);

        dest.writeParcelable(currency, flags);
        dest.writeString(date);
        dest.writeString(purpose);
        dest.writeParcelable(payer, flags);
        dest.writeParcelable(payee, flags);
        dest.writeParcelable(budget, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
