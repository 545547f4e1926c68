/*
 * Lists the loans of the current organisation and bank with a POST to json/loan/getList. parse
 * error-checks the response through ErrorHandler.processErrors, maps the array with Gson and
 * LIST_TYPE, and stores the ArrayList<Loan> under the path string. Each item maps to the Loan
 * model.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Loans of the current client.
 */
public class GetLoansRequest extends Request {

    /**
     * LIST_TYPE is built once per class; the anonymous TypeToken keeps ArrayList<Loan> so Gson
     * creates Loan items.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<Loan>>() {
    }.getType();

    public GetLoansRequest() {
        // The ids are read from BanksHelper when the object is built. A Parcel copy keeps whatever
        // the base class saved and does not read them again.
        super("json/loan/getList", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    /**
     * The object is a JSON array of Loan.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        ArrayList<Loan> list = new Gson().fromJson(json, LIST_TYPE);
        Bundle result = new Bundle();
        result.putParcelableArrayList("json/loan/getList", list);
        return result;
    }

    public GetLoansRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetLoansRequest> CREATOR = new Parcelable.Creator<GetLoansRequest>() {
        @Override
        public GetLoansRequest createFromParcel(Parcel in) {
            return new GetLoansRequest(in);
        }

        @Override
        public GetLoansRequest[] newArray(int size) {
            return new GetLoansRequest[size];
        }
    };
}
