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

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request to get card motions list
 */

public class GetCardMotionsRequest extends Request {

    /**
     * Type of the Motion list
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CardMotion>>() {
    }.getType();

    /**
     * Public constructor.
     *
     * @param filter card statement filter
     */
    public GetCardMotionsRequest(StatementFilterFragment.Filter filter) {
        super("json/card/motions", NetworkConnection.Method.POST);

        // Every value comes from the filter, and filter.card must not be null or construction
        // throws.
        appendParameter("accountId", filter.card.accountId);
        appendParameter("corpCardId", filter.card.id);
        appendParameter("confirmedOnly", filter.isOnlyConfirmed);
        // The amount and date bounds are passed as given. No check is made here that the minimum
        // is below the maximum or that the start date precedes the end date.
        appendParameter("minAmount", filter.minAmount);
        appendParameter("maxAmount", filter.maxAmount);
        appendParameter("dateFrom", filter.dateFrom);
        appendParameter("dateTo", filter.dateTo);
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetCardMotionsRequest(Parcel in) {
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

        // The payload is expected to be a JSON array of card motions.
        ArrayList<CardMotion> list = new Gson().fromJson(jsonElement, LIST_TYPE);
        AppUtils.addAll(null, list, null);

        Bundle res = new Bundle();
        // The list goes into the bundle under the endpoint path.
        res.putParcelableArrayList("json/card/motions", list);
        return res;
    }

    /**
     * Restores through the Parcel constructor; this class adds no state of its own.
     */
    public static final Parcelable.Creator<GetCardMotionsRequest> CREATOR = new Parcelable.Creator<GetCardMotionsRequest>() {
        @Override
        public GetCardMotionsRequest createFromParcel(Parcel in) {
            return new GetCardMotionsRequest(in);
        }

        @Override
        public GetCardMotionsRequest[] newArray(int size) {
            return new GetCardMotionsRequest[size];
        }
    };
}
