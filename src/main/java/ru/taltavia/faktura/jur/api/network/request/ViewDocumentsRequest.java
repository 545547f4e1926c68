/*
 * Sends a POST to a path the caller gives, with the current organization id as clientId and the
 * current bank id. It turns the reply into an empty Bundle after ErrorHandler's check. A Parcel
 * constructor and CREATOR let the request be restored from a Parcel.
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
 * Marks every document behind the given path as viewed.
 */
public class ViewDocumentsRequest extends Request {

    /**
     * The url is used as the endpoint as it is given. Both ids are read from BanksHelper at
     * construction time.
     */
    public ViewDocumentsRequest(String url) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    /**
     * Success carries no data: an empty bundle.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // A failed check leaves parse by exception before the empty bundle is made.
        ErrorHandler.processErrors(response);
        return new Bundle();
    }

    public ViewDocumentsRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ViewDocumentsRequest> CREATOR = new Parcelable.Creator<ViewDocumentsRequest>() {
        @Override
        public ViewDocumentsRequest createFromParcel(Parcel in) {
            return new ViewDocumentsRequest(in);
        }

        @Override
        public ViewDocumentsRequest[] newArray(int size) {
            return new ViewDocumentsRequest[size];
        }
    };
}
