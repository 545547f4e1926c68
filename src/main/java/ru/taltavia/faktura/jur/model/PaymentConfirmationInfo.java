/*
 * Supplies the confirmation screen texts for a single payment: its type title, the amount
 * formatted with its currency, and the payee and payer rows. The payment is carried through a
 * Parcel after the fields written by ConfirmationInfo. getPropsList always returns three rows in
 * the order sum, payee, payer. For a transfer between own accounts, the payee row is titled as the
 * target account and also shows the account number; otherwise it shows only the payee's name.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class PaymentConfirmationInfo extends ConfirmationInfo {

    public Payment payment;

    public PaymentConfirmationInfo(Payment payment, Action action, String debugInfo) {
        super(action, debugInfo);
        this.payment = payment;

    }

    @Override
    public String getConfirmTitle(Context context) {
        // Returns null when the payment has no type, so no string resource is looked up.
        return payment.paymentType == null ? null : context.getString(payment.paymentType.title);
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        boolean isOwnAccount = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(payment.paymentType);

        ArrayList<PropsInfo> propsList = new ArrayList<>();
        String payeeInfo = null;
        // Either party may be null, which leaves its info text null in the row.
        ClientAccount clientAccount = payment.payee;
        if (clientAccount != null) {
            payeeInfo = isOwnAccount
                    ? clientAccount.name + "\n" + clientAccount.getAccount()
                    : clientAccount.name;
        }
        String payerInfo = null;
        clientAccount = payment.payer;
        if (clientAccount != null)
            payerInfo = clientAccount.name + "\n" + clientAccount.getAccount();
        propsList.add(new PropsInfo(R.string.sum, NumberUtils.formatSumCur(payment.amount, payment.getCurrencyCode())));
        propsList.add(new PropsInfo(isOwnAccount ? R.string.account_to : R.string.payment_payee, payeeInfo));
        propsList.add(new PropsInfo(R.string.account_from, payerInfo));
        return propsList;
    }

    @Override
    public String getConfirmInfo(final Context context) {
        return NumberUtils.formatSumCur(payment.amount, payment.getCurrencyCode());
    }

    @Override
    public String getConfirmInfoTitle(final Context context) {
        // The count is fixed at one: the plural resource is chosen for quantity 1, and
        // MessageFormat fills its first placeholder with 1.
        return MessageFormat.format(context.getString(R.string.payments_count_title, 1), 1);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // The action's message resource receives the payment number, formatted by NumberUtils, as
        // its only argument.
        return context.getString(action.message, NumberUtils.formatPaymentNumber(payment.number));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields, matching the read order in the Parcel constructor.
        dest.writeParcelable(payment, flags);
    }

    public PaymentConfirmationInfo(Parcel in) {
        super(in);
        payment = in.readParcelable(Payment.class.getClassLoader());
    }

    public static final Creator<PaymentConfirmationInfo> CREATOR = new Creator<PaymentConfirmationInfo>() {
        @Override
        public PaymentConfirmationInfo createFromParcel(Parcel source) {
            return new PaymentConfirmationInfo(source);
        }

        @Override
        public PaymentConfirmationInfo[] newArray(int size) {
            return new PaymentConfirmationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
