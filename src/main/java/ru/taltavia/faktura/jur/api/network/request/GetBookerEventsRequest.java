/*
 * Asks the dashboard booker events endpoint for the current organization and bank over a date
 * window built at construction time, then maps the JSON array reply to BookerEvent objects in a
 * Bundle keyed by the endpoint path. Only the state the base Request keeps is parceled, since the
 * class has no fields of its own.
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
import ru.taltavia.faktura.jur.model.BookerEvent;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request list of booker events
 */
public class GetBookerEventsRequest extends Request {

    public static final Type LIST_TYPE = new TypeToken<ArrayList<BookerEvent>>() {
    }.getType();

    /**
     * Default constructor
     */
    public GetBookerEventsRequest() {
        super("json/dashboard/getBookerEvents", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // Both bounds come from TimeUtils.getDaysAgo, the begin with 3 and the end with -7, and
        // are turned into strings by formatServerDate; if getDaysAgo counts days back from today,
        // a request built today spans from three days back to seven days ahead. The window is
        // computed once in this constructor, not when the request is sent.
        appendParameter("periodBegin", TimeUtils.formatServerDate(TimeUtils.getDaysAgo(3)));
        appendParameter("periodEnd", TimeUtils.formatServerDate(TimeUtils.getDaysAgo(-7)));
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetBookerEventsRequest(Parcel in) {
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

        // The anonymous TypeToken in LIST_TYPE keeps the element type, so each array entry becomes
        // a BookerEvent.
        ArrayList<BookerEvent> events = new Gson().fromJson(jsonElement, LIST_TYPE);

        Bundle res = new Bundle();
        res.putParcelableArrayList("json/dashboard/getBookerEvents", events);
        return res;
    }


    public static final Parcelable.Creator<GetBookerEventsRequest> CREATOR = new Parcelable.Creator<GetBookerEventsRequest>() {
        @Override
        public GetBookerEventsRequest createFromParcel(Parcel in) {
            return new GetBookerEventsRequest(in);
        }

        @Override
        public GetBookerEventsRequest[] newArray(int size) {
            return new GetBookerEventsRequest[size];
        }
    };
}
