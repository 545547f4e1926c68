/*
 * Lists the deposits of the current organisation and bank with a POST to json/deposit/getList.
 * parse error-checks the response through ErrorHandler.processErrors, maps the array with Gson and
 * LIST_TYPE, and stores the ArrayList<Deposit> under the path string. It shares the Deposit model
 * with the single-deposit request, so each list item maps the same way as that request's answer.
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
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Deposits of the current client.
 */
public class GetDepositsRequest extends Request {

    /**
     * The TypeToken keeps ArrayList<Deposit> at runtime. Without it, Gson would fill the list with
     * untyped maps instead of Deposit objects.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<Deposit>>() {
    }.getType();

    public GetDepositsRequest() {
        super("json/deposit/getList", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    /**
     * The object is a JSON array of Deposit.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        // An empty array gives an empty list. A null element from processErrors gives a null list,
        // which the Bundle stores as is.
        ArrayList<Deposit> list = new Gson().fromJson(json, LIST_TYPE);
        Bundle result = new Bundle();
        result.putParcelableArrayList("json/deposit/getList", list);
        return result;
    }

    public GetDepositsRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetDepositsRequest> CREATOR = new Parcelable.Creator<GetDepositsRequest>() {
        @Override
        public GetDepositsRequest createFromParcel(Parcel in) {
            return new GetDepositsRequest(in);
        }

        @Override
        public GetDepositsRequest[] newArray(int size) {
            return new GetDepositsRequest[size];
        }
    };
}
