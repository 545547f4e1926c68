/*
 * Describes the confirmation screen shown after account movements or an export are sent by e-mail,
 * returning its title, icon and message, and survives a Parcel round trip. An empty operation text
 * selects the account-movements wording, any other text the export wording.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.SendMotionsFragment;

public class SendMotionsConfirmationInfo extends ConfirmationInfo {

    public String accountNumber;
    public String operationText;
    public String email;

    public SendMotionsConfirmationInfo(String accountNumber, String operationText, String email) {
        // No action is passed, and the screen is tied to the sending fragment by its simple class
        // name.
        super(null, SendMotionsFragment.class.getSimpleName());
        this.accountNumber = accountNumber;
        this.operationText = operationText;
        this.email = email;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        return context.getString(TextUtils.isEmpty(operationText) ? R.string.account_motions_send : R.string.export_sent);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_payment_sent;
    }

    @Override
    public String getConfirmedMessage(Context context) {
        // With empty operationText the message is filled with the account number and e-mail;
        // otherwise with the operation text and e-mail, so accountNumber is only used in the first
        // case.
        return TextUtils.isEmpty(operationText) ? context.getString(R.string.account_motions_send_message, accountNumber, email) :
                context.getString(R.string.export_sent_message, operationText, email);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first; the Parcel constructor reads it through super(in) and then
        // these three strings in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(accountNumber);
        dest.writeString(operationText);
        dest.writeString(email);
    }

    public SendMotionsConfirmationInfo(Parcel in) {
        super(in);
        this.accountNumber = in.readString();
        this.operationText = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<SendMotionsConfirmationInfo> CREATOR = new Parcelable.Creator<SendMotionsConfirmationInfo>() {
        @Override
        public SendMotionsConfirmationInfo createFromParcel(Parcel source) {
            return new SendMotionsConfirmationInfo(source);
        }

        @Override
        public SendMotionsConfirmationInfo[] newArray(int size) {
            return new SendMotionsConfirmationInfo[size];
        }
    };
}
