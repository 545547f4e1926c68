/*
 * Summarizes a group signing of payments for the confirmation screen. The constructor stores the
 * total sum and the number of payments, with no action and the simple name of GroupSignFragment as
 * tag. signedCount and errorsCount start at zero and are filled in afterwards through the public
 * fields. Icon, title, hint, message and the more-info flag all derive from those two counters,
 * and the parent's fields are parcelled before the four fields here.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.GroupSignFragment;

/**
 * Результат групповой подписи.
 */
public class GroupSignConfirmationInfo extends ConfirmationInfo {

    public String totalSum;
    public int count;

    /**
     * Until these are set, signedCount is zero and every getter reports the all-failed result.
     */
    public int signedCount;
    public int errorsCount;

    public GroupSignConfirmationInfo(String totalSum, int count) {
        super(null, GroupSignFragment.class.getSimpleName());
        this.totalSum = totalSum;
        this.count = count;
    }

    /**
     * Picks the icon in three steps. Nothing signed gives the error icon, some signed with no
     * errors gives the sent icon, and some signed plus errors, say 3 signed and 1 error, gives the
     * partial icon.
     */
    @Override
    public int getIconId() {
        return signedCount <= 0
                ? R.drawable.ic_payment_sent_error
                : errorsCount <= 0
                    ? R.drawable.ic_payment_sent
                    : R.drawable.ic_payment_sent_part;
    }

    @Override
    public String getConfirmInfo(Context context) {
        return totalSum;
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        // The resource is first formatted by Android with count, and the result is then run
        // through MessageFormat with count again, so placeholders in either syntax receive the
        // number.
        String pattern = context.getString(R.string.payments_count_title, count);
        return MessageFormat.format(pattern, count);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        String confirmedTitle;
        if (signedCount <= 0) {
            confirmedTitle = context.getString(R.string.group_sign_all_error_title);
        } else {
            confirmedTitle = context.getString(errorsCount == 0
                    ? R.string.group_sign_all_sent
                    : R.string.group_sign_part_sent);
        }
        return confirmedTitle;
    }

    @Override
    public String getConfirmedHint(Context context) {
        return signedCount <= 0
                ? null
                : context.getString(R.string.payment_processing_hint);
    }

    /**
     * With nothing signed, the message is the all-error text. Otherwise the success text holds
     * signedCount and totalSum. When errors exist, for example 3 signed and 1 failed, the error
     * text with errorsCount follows after a blank line.
     */
    @Override
    public String getConfirmedMessage(Context context) {
        String confirmedMessage;
        if (signedCount <= 0) {
            confirmedMessage = context.getString(R.string.group_sign_all_error);
        } else {
            String pattern = context.getString(R.string.group_sign_confirmed_title, signedCount, totalSum);
            String successMessage = MessageFormat.format(pattern, signedCount);
            if (errorsCount > 0) {
                pattern = context.getString(R.string.group_sign_confirmed_error, errorsCount);
                String errorMessage = MessageFormat.format(pattern, errorsCount);
                confirmedMessage = new StringBuilder()
                        .append(successMessage)
                        .append("\n\n")
                        .append(errorMessage)
                        .toString();
            } else {
                confirmedMessage = successMessage;
            }
        }
        return confirmedMessage;
    }

    @Override
    public String getActionTitle(Context context) {
        return context.getString(R.string.group_sign_sending_package);
    }

    /**
     * A more-info link is offered only when at least one payment failed.
     */
    @Override
    public boolean isHasMoreInfo() {
        return errorsCount > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(totalSum);
        dest.writeInt(count);
        dest.writeInt(signedCount);
        dest.writeInt(errorsCount);
    }

    public static final Parcelable.Creator<GroupSignConfirmationInfo> CREATOR = new Parcelable.Creator<GroupSignConfirmationInfo>() {
        @Override
        public GroupSignConfirmationInfo createFromParcel(Parcel source) {
            return new GroupSignConfirmationInfo(source);
        }

        @Override
        public GroupSignConfirmationInfo[] newArray(int size) {
            return new GroupSignConfirmationInfo[size];
        }
    };

    public GroupSignConfirmationInfo(Parcel in) {
        super(in);
        totalSum = in.readString();
        count = in.readInt();
        signedCount = in.readInt();
        errorsCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
