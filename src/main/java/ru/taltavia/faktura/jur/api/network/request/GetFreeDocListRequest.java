/*
 * Lists free documents from whichever path the caller passes, posting the current organisation and
 * bank ids, and stores the ArrayList<FreeDoc> under that same path. Because the path varies, it is
 * kept in listUrl as well as in the base request. listUrl is written to and read from the Parcel
 * after the base class's data. parse error-checks the response, maps it with LIST_TYPE and uses
 * listUrl as the Bundle key, so a caller looks the answer up with the path it started with.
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
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Free documents listed by the given path (incoming or outgoing); the callers add the
 * filter parameters. The answer goes under that path.
 */
public class GetFreeDocListRequest extends Request {

    public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDoc>>() {
    }.getType();

    /** The path given to the constructor: the key of the result. */
    public String listUrl;

    public GetFreeDocListRequest(String url) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        listUrl = url;
    }

    /**
     * The object is a JSON array of FreeDoc.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        ArrayList<FreeDoc> list = new Gson().fromJson(json, LIST_TYPE);
        Bundle result = new Bundle();
        result.putParcelableArrayList(listUrl, list);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // listUrl is written after the base data. The Parcel constructor must read it at the same
        // point, after super(in), or the values would be read out of order.
        dest.writeString(listUrl);
    }

    public GetFreeDocListRequest(Parcel in) {
        super(in);
        // This read mirrors writeToParcel; a Parcel written without listUrl would leave this read
        // out of step.
        listUrl = in.readString();
    }

    public static final Parcelable.Creator<GetFreeDocListRequest> CREATOR = new Parcelable.Creator<GetFreeDocListRequest>() {
        @Override
        public GetFreeDocListRequest createFromParcel(Parcel in) {
            return new GetFreeDocListRequest(in);
        }

        @Override
        public GetFreeDocListRequest[] newArray(int size) {
            return new GetFreeDocListRequest[size];
        }
    };
}
