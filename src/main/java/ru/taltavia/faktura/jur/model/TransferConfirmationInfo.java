/*
 * Supplies the confirm and confirmed screens for one payment or transfer from strings already
 * formatted by the caller: payer, payee, sum and document number, plus the payment type. Titles
 * come from the type and the action, and the property list labels the payee differently for
 * transfers between own accounts. Fields pass through a Parcel after the superclass data.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Класс для отображения подтверждения платежа/перевода
 */
public class TransferConfirmationInfo extends ConfirmationInfo {

    public String payer;
    public String payee;
    public String sum;
    public String number;

    public PaymentType type;


    public TransferConfirmationInfo(String payer, String payee, String sum, String number, Action action, PaymentType type, String activityName) {
        super(action, activityName);
        this.payer = payer;
        this.payee = payee;
        this.sum = sum;
        this.number = number;
        this.type = type;
    }

    @Override
    public String getConfirmTitle(Context context) {
        // A null type gives a null title.
        return type != null ? context.getString(type.title) : null;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // The action's message resource takes the document number as its argument and needs a
        // non-null action.
        return context.getString(action.message, number);
    }

    @Override
    public String getConfirmInfo(Context context) {
        return sum;
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        Integer count = 1;
        // The count is fixed at 1; the resource text is formatted with it by getString and then by
        // MessageFormat, so a {0} placeholder in the text also becomes 1.
        return MessageFormat.format(context.getString(R.string.payments_count_title, count), count);
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        // Calling equals on the constant keeps a null type from failing and treats it as not an
        // own-account transfer.
        boolean isInnerOperation = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(type);
        ArrayList<PropsInfo> propsList = new ArrayList<>();
        propsList.add(new PropsInfo(R.string.sum, sum));
        propsList.add(new PropsInfo(isInnerOperation ? R.string.account_to : R.string.payment_payee, payee));
        propsList.add(new PropsInfo(R.string.account_from, payer));

        return propsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(payer);
        dest.writeString(payee);
        dest.writeString(sum);
        dest.writeString(number);
        // The type is written as its name or null and read back through PaymentType.getByName.
        dest.writeString(type != null ? type.name() : null);
    }

    public TransferConfirmationInfo(Parcel in) {
        super(in);
        this.payer = in.readString();
        this.payee = in.readString();
        this.sum = in.readString();
        this.number = in.readString();
        this.type = PaymentType.getByName(in.readString());
    }

    public static final Parcelable.Creator<TransferConfirmationInfo> CREATOR = new Parcelable.Creator<TransferConfirmationInfo>() {
        @Override
        public TransferConfirmationInfo createFromParcel(Parcel source) {
            return new TransferConfirmationInfo(source);
        }

        @Override
        public TransferConfirmationInfo[] newArray(int size) {
            return new TransferConfirmationInfo[size];
        }
    };
}
