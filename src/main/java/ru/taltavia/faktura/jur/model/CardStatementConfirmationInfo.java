/*
 * Supplies the icon and texts for confirming a corporate card request on top of ConfirmationInfo.
 * The no-argument constructor passes null and the simple name of CorpCardRequestFormFragment to
 * the parent. Each text getter resolves a fixed string resource through the given Context, and all
 * parcelling is left to the parent.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardRequestFormFragment;

/**
 * Информационное сообщение для подтверждения запроса по выпуску карты
 */
public class CardStatementConfirmationInfo extends ConfirmationInfo {
    public static final Parcelable.Creator<CardStatementConfirmationInfo> CREATOR = new Parcelable.Creator<CardStatementConfirmationInfo>() {
        @Override
        public CardStatementConfirmationInfo createFromParcel(Parcel source) {
            return new CardStatementConfirmationInfo(source);
        }

        @Override
        public CardStatementConfirmationInfo[] newArray(int size) {
            return new CardStatementConfirmationInfo[size];
        }
    };

    public CardStatementConfirmationInfo() {
        super(null, CorpCardRequestFormFragment.class.getSimpleName());
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_payment_sent;
    }

    @Override
    public String getConfirmInfo(Context context) {
        return context.getString(R.string.corp_card_request);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        return context.getString(R.string.corp_card_request_confirmed);
    }

    @Override
    public String getConfirmedMessage(Context context) {
        return context.getString(R.string.corp_card_request_confirmed_message);
    }

    /**
     * Restores only what the ConfirmationInfo parent wrote, since this class adds no fields of its
     * own.
     */
    public CardStatementConfirmationInfo(Parcel parcel) {
        super(parcel);
    }
}
