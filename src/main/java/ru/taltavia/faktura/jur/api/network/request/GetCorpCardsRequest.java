/*
 * Lists the corporate cards of the organisation and bank that BanksHelper reports as current, via
 * a POST to json/card/list. The constructor records both ids and the cache choice. parse hands the
 * error-checked response to Gson with LIST_TYPE and stores the resulting ArrayList<CorporateCard>
 * under the path string. Parcel support rebuilds the request from the state the base class saved.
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
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Corporate cards of the current client.
 */
public class GetCorpCardsRequest extends Request {

    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorporateCard>>() {
    }.getType();

    public GetCorpCardsRequest(boolean useCache) {
        super("json/card/list", NetworkConnection.Method.POST);
        // The ids are read once, when the request is built. A request made before the current
        // organisation or bank changes still carries the old ones.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // The choice is kept only in the base class flag; this class does nothing else with it.
        isCacheDataEnabled = useCache;
    }

    /**
     * The object is a JSON array of CorporateCard.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        ArrayList<CorporateCard> list = new Gson().fromJson(json, LIST_TYPE);
        Bundle result = new Bundle();
        result.putParcelableArrayList("json/card/list", list);
        return result;
    }

    public GetCorpCardsRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetCorpCardsRequest> CREATOR = new Parcelable.Creator<GetCorpCardsRequest>() {
        @Override
        public GetCorpCardsRequest createFromParcel(Parcel in) {
            return new GetCorpCardsRequest(in);
        }

        @Override
        public GetCorpCardsRequest[] newArray(int size) {
            return new GetCorpCardsRequest[size];
        }
    };
}
