/*
 * Loads a list of payment states from a caller-supplied endpoint, without sending any parameters
 * of its own. parse runs the response through ErrorHandler, takes the "states" array from the root
 * object and deserializes it into State objects. It returns them in a Bundle. The URL is fixed at
 * construction, and only base class state is parcelled.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetStatesRequest extends Request {

    public static final Type LIST_TYPE = new TypeToken<ArrayList<State>>() {
    }.getType();
    public static final Parcelable.Creator<GetStatesRequest> CREATOR = new Parcelable.Creator<GetStatesRequest>() {
        public GetStatesRequest createFromParcel(Parcel source) {
            return new GetStatesRequest(source);
        }

        public GetStatesRequest[] newArray(int size) {
            return new GetStatesRequest[size];
        }
    };

    public GetStatesRequest(String url) {
        // The endpoint path comes entirely from the caller, and it is always requested with POST.
        super(url, NetworkConnection.Method.POST);
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        // Если произошла ошибка сервера, то прокинется нам исключение и будем его обрабатывать.
        JsonElement root = ErrorHandler.processErrors(result);

        JsonObject body = root.getAsJsonObject();

        // If "states" is missing, the list is null rather than empty.
        ArrayList<State> history = new Gson().fromJson(body.get("states"), LIST_TYPE);

        Bundle bundle = new Bundle();
        // The key is a fixed string that does not depend on the URL passed in, so every caller
        // reads results from the same key.
        bundle.putParcelableArrayList("json/getPaymentHistory", history);
        return bundle;
    }

    public GetStatesRequest(Parcel in) {
        super(in);
    }
}
