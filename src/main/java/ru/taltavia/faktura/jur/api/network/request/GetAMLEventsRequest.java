/*
 * Builds a POST request for the scoring rules endpoint, tagged with the current bank's BIC and the
 * organization's INN when a bank client is set, and turns the server's JSON array into a list of
 * ScoreRule objects stored in a Bundle under the endpoint path. Instances are rebuilt from a
 * parcel through the parcel constructor and CREATOR pair.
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
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ScoreRule;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request list of scoring rules
 */
public class GetAMLEventsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson builds the ArrayList
     * elements as ScoreRule instead of untyped maps.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ScoreRule>>() {
    }.getType();

    /**
     * Default constructor
     */
    public GetAMLEventsRequest() {
        super("json/scoring/getRules", NetworkConnection.Method.POST);
        // The bank client is read once, at construction; with none set, the request carries no bic
        // or inn parameters.
        BankClient bankClient = BanksHelper.instance.bankClient;
        if (bankClient != null) {
            appendParameter("bic", bankClient.bank.bic);
            appendParameter("inn", bankClient.organization.inn);
        }
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetAMLEventsRequest(Parcel in) {
        super(in);
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException          in case of a parse error
     * @throws CustomRequestException in case of processing error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);

        // The element returned by the error check is deserialized as a JSON array of rules.
        ArrayList<ScoreRule> rules = new Gson().fromJson(jsonElement, LIST_TYPE);

        Bundle res = new Bundle();
        // The result key equals the endpoint path, so callers read the list back with that same
        // string.
        res.putParcelableArrayList("json/scoring/getRules", rules);
        return res;
    }


    public static final Parcelable.Creator<GetAMLEventsRequest> CREATOR = new Parcelable.Creator<GetAMLEventsRequest>() {
        @Override
        public GetAMLEventsRequest createFromParcel(Parcel in) {
            return new GetAMLEventsRequest(in);
        }

        @Override
        public GetAMLEventsRequest[] newArray(int size) {
            return new GetAMLEventsRequest[size];
        }
    };
}
