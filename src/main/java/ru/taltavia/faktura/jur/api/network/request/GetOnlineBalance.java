/*
 * Asks for the current balance of one account with a POST to json/card/onlineBalance and returns
 * it as a string. parse error-checks the response through ErrorHandler.processErrors, then keeps
 * the value only if it is a JSON primitive.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Online balance of an account, as the bank reports it now.
 */
public class GetOnlineBalance extends Request {

    public GetOnlineBalance(long accountId) {
        super("json/card/onlineBalance", NetworkConnection.Method.POST);
        // Only the account id is sent; no organisation or bank id is added here.
        appendParameter("accountId", accountId);
    }

    /**
     * The object is the balance as a number or string; anything else gives no balance.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // A number or string is kept as its text, so 1520.75 becomes "1520.75". An object, an
        // array, JSON null or a null element all store null under the key.
        result.putString("json/card/onlineBalance",
                json != null && json.isJsonPrimitive() ? json.getAsString() : null);
        return result;
    }

    public GetOnlineBalance(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetOnlineBalance> CREATOR = new Parcelable.Creator<GetOnlineBalance>() {
        @Override
        public GetOnlineBalance createFromParcel(Parcel in) {
            return new GetOnlineBalance(in);
        }

        @Override
        public GetOnlineBalance[] newArray(int size) {
            return new GetOnlineBalance[size];
        }
    };
}
