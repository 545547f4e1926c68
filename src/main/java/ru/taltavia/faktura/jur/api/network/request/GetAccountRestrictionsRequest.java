/*
 * Sends the persistent ids of a set of accounts to the account restrictions endpoint and unpacks
 * the accountRestrictions array of the reply into AccountRestriction objects in a Bundle keyed by
 * the endpoint path. One constructor lets the caller switch response caching on or off; the other
 * leaves the cache flag as the base class sets it.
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
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request data for getting account restrictions from the server.
 */
public class GetAccountRestrictionsRequest extends Request {

    /** Type of account restrictions. */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<AccountRestriction>>() {
    }.getType();

    /**
     * Public constructor.
     *
     * @param accounts account list
     */
    public GetAccountRestrictionsRequest(List<Account> accounts) {
        super("json/getAccountRestrictions", NetworkConnection.Method.POST);
        // appendParameter is called once per account under the same accountId name, in list order;
        // an empty list adds no account parameter.
        for (Account account : accounts) {
            appendParameter("accountId", account.persistentId);
        }
    }

    /**
     * Same as the one-argument constructor, except that isCacheDataEnabled is set from useCache
     * before the parameters are added.
     */
    public GetAccountRestrictionsRequest(List<Account> accounts, boolean useCache) {
        super("json/getAccountRestrictions", NetworkConnection.Method.POST);
        isCacheDataEnabled = useCache;
        for (Account account : accounts) {
            appendParameter("accountId", account.persistentId);
        }
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetAccountRestrictionsRequest(Parcel in) {
        super(in);
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException in case of a parse error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);
        // getAsJsonObject throws IllegalStateException when the reply is not a JSON object, such
        // as an array or a primitive.
        jsonElement = jsonElement.getAsJsonObject();
        List<AccountRestriction> accountRestrictions = new Gson().fromJson(jsonElement
                .getAsJsonObject().get("accountRestrictions"), LIST_TYPE);
        Bundle res = new Bundle();
        // The cast holds because LIST_TYPE names ArrayList, so Gson builds that concrete class.
        res.putParcelableArrayList("json/getAccountRestrictions", (ArrayList<AccountRestriction>) accountRestrictions);
        return res;
    }

    public static final Parcelable.Creator<GetAccountRestrictionsRequest> CREATOR =
            new Parcelable.Creator<GetAccountRestrictionsRequest>() {
                @Override
                public GetAccountRestrictionsRequest createFromParcel(Parcel in) {
                    // Rebuilds the request from the state the base class wrote to the parcel; this
                    // class adds no fields of its own.
                    return new GetAccountRestrictionsRequest(in);
                }

                @Override
                public GetAccountRestrictionsRequest[] newArray(int size) {
                    return new GetAccountRestrictionsRequest[size];
                }
            };
}
