/*
 * Builds a POST to json/card/blockUnblockStateMap for one account and card, and turns the answer
 * into a list of CorpCardReason. The constructor fixes the path and the two parameters. parse runs
 * the raw response through ErrorHandler.processErrors, reshapes an object answer into an array,
 * then lets Gson map that array. The list goes into the Bundle under the same string as the path.
 * The Parcel constructor and CREATOR let the request be rebuilt from a Parcel.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Reasons the user can give to block or unblock a corporate card.
 */
public class GetCorpCardBlockUnblockReasonsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * CorpCardReason items rather than untyped maps.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorpCardReason>>() {
    }.getType();

    public GetCorpCardBlockUnblockReasonsRequest(long accountId, String cardId) {
        super("json/card/blockUnblockStateMap", NetworkConnection.Method.POST);
        appendParameter("accountId", accountId);
        appendParameter("corpCardId", cardId);
    }

    /**
     * The object is an array of {id, reason}, or a map from reason id to reason text.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        if (json instanceof JsonObject) {
            JsonArray items = new JsonArray();
            // Each key becomes id and each value becomes reason, in the object's entry order. For
            // example, {"1":"Lost","2":"Stolen"} becomes
            // [{"id":"1","reason":"Lost"},{"id":"2","reason":"Stolen"}]. An array answer skips
            // this step and passes through unchanged.
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", entry.getKey());
                item.add("reason", entry.getValue());
                items.add(item);
            }
            json = items;
        }
        ArrayList<CorpCardReason> list = new Gson().fromJson(json, LIST_TYPE);
        Bundle result = new Bundle();
        result.putParcelableArrayList("json/card/blockUnblockStateMap", list);
        return result;
    }

    /**
     * This class adds no fields, so all restoring is left to the base Request(Parcel) constructor.
     */
    public GetCorpCardBlockUnblockReasonsRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetCorpCardBlockUnblockReasonsRequest> CREATOR = new Parcelable.Creator<GetCorpCardBlockUnblockReasonsRequest>() {
        @Override
        public GetCorpCardBlockUnblockReasonsRequest createFromParcel(Parcel in) {
            return new GetCorpCardBlockUnblockReasonsRequest(in);
        }

        @Override
        public GetCorpCardBlockUnblockReasonsRequest[] newArray(int size) {
            return new GetCorpCardBlockUnblockReasonsRequest[size];
        }
    };
}
