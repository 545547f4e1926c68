/*
 * Fetches the dashboard of the current organisation and bank with a POST to json/dashboard/getAll,
 * and returns one DashboardInfo. parse checks the response through ErrorHandler.processErrors. It
 * then maps the response with a Gson that has DashboardInfo.Deserializer registered, and stores
 * the result under the path string.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.DashboardInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Dashboard of the current client: scoring, turnover and event counters.
 */
public class GetDashboardRequest extends Request {

    public GetDashboardRequest() {
        super("json/dashboard/getAll", NetworkConnection.Method.POST);
        // Both ids are taken from BanksHelper at construction time.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    /**
     * The object maps to DashboardInfo through its Deserializer.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        // A fresh Gson with the custom deserializer is built on every parse. A plain new Gson()
        // would map DashboardInfo by reflection and bypass that deserializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DashboardInfo.class, new DashboardInfo.Deserializer())
                .create();
        Bundle result = new Bundle();
        result.putParcelable("json/dashboard/getAll", gson.fromJson(json, DashboardInfo.class));
        return result;
    }

    /**
     * Only the base class state is restored; the ids are not read from BanksHelper again here.
     */
    public GetDashboardRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetDashboardRequest> CREATOR = new Parcelable.Creator<GetDashboardRequest>() {
        @Override
        public GetDashboardRequest createFromParcel(Parcel in) {
            return new GetDashboardRequest(in);
        }

        @Override
        public GetDashboardRequest[] newArray(int size) {
            return new GetDashboardRequest[size];
        }
    };
}
