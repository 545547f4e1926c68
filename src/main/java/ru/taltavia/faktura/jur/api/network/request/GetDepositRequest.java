/*
 * Loads one deposit by id with a POST to json/deposit/get, adding the current organisation and
 * bank from BanksHelper. parse passes the raw response through ErrorHandler.processErrors and lets
 * a plain Gson map the result to Deposit. The Deposit is stored as a Parcelable under the path
 * string. The Parcel constructor and CREATOR restore the request from the state the base class
 * saved.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Details of one deposit.
 */
public class GetDepositRequest extends Request {

    public GetDepositRequest(long depositId) {
        super("json/deposit/get", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("depositId", depositId);
    }

    /**
     * The object maps to Deposit.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Gson maps by the field names of Deposit, so a field missing from the answer keeps its
        // default. If processErrors gives null or JSON null, fromJson returns null and the key
        // holds null.
        result.putParcelable("json/deposit/get", new Gson().fromJson(json, Deposit.class));
        return result;
    }

    public GetDepositRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetDepositRequest> CREATOR = new Parcelable.Creator<GetDepositRequest>() {
        @Override
        public GetDepositRequest createFromParcel(Parcel in) {
            return new GetDepositRequest(in);
        }

        @Override
        public GetDepositRequest[] newArray(int size) {
            return new GetDepositRequest[size];
        }
    };
}
