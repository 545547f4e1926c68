/*
 * Posts to json/sendMotionsToEmail to mail either an account statement or a single document,
 * chosen by which constructor builds the request. Both kinds send the current organisation and
 * bank ids and the address. The statement adds the account id and date range; the document adds
 * its own id. parse only error-checks the response and returns an empty Bundle. Both kinds share
 * one Parcel constructor, which leaves restoring to the base class.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Sends an account statement, or one document, to an e-mail address.
 */
public class SendMotionsToEmailRequest extends Request {

    /**
     * Statement of an account; null dates mean the whole history.
     */
    public SendMotionsToEmailRequest(String email, long accountId, String dateFrom, String dateTo) {
        super("json/sendMotionsToEmail", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("email", email);
        appendParameter("accountId", accountId);
        appendParameter("dateFrom", dateFrom);
        appendParameter("dateTo", dateTo);
    }

    /**
     * One document, by its id.
     */
    public SendMotionsToEmailRequest(String email, long docId) {
        super("json/sendMotionsToEmail", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("email", email);
        // No accountId or dates are sent here; that is how the two kinds differ on the wire.
        appendParameter("docId", docId);
    }

    /**
     * Success carries no data: an empty bundle.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // Returns an empty Bundle rather than null, unlike the logout request, which returns null.
        return new Bundle();
    }

    /**
     * One Parcel constructor serves both kinds, since the parameters live in the base class.
     */
    public SendMotionsToEmailRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SendMotionsToEmailRequest> CREATOR = new Parcelable.Creator<SendMotionsToEmailRequest>() {
        @Override
        public SendMotionsToEmailRequest createFromParcel(Parcel in) {
            return new SendMotionsToEmailRequest(in);
        }

        @Override
        public SendMotionsToEmailRequest[] newArray(int size) {
            return new SendMotionsToEmailRequest[size];
        }
    };
}
