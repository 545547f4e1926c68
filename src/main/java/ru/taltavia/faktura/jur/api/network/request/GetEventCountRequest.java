/*
 * Builds a POST request for a dashboard event count, with the path suffix taken from the given
 * EventType's url. parse turns the reply into a Bundle holding the event type name and the count.
 * The eventType field carries the enum name from construction to parse, so it is written to the
 * Parcel after the base state and read back in the same place.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetEventCountRequest extends Request {
    /**
     * Holds the enum constant name, not the url suffix; parse puts it under the key
     * json/dashboard/ so the result shows which event type the count belongs to.
     */
    public String eventType;

    public static final Parcelable.Creator<GetEventCountRequest> CREATOR = new Parcelable.Creator<GetEventCountRequest>() {
        @Override
        public GetEventCountRequest createFromParcel(Parcel in) {
            return new GetEventCountRequest(in);
        }

        @Override
        public GetEventCountRequest[] newArray(int size) {
            return new GetEventCountRequest[size];
        }
    };


    public GetEventCountRequest(EventType type) {
        super(new StringBuilder().append("json/dashboard/").append(type.url).toString(),
                NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        eventType = type.name();
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        // Any reply that is not a JSON object, including null, makes parse return null instead of
        // a Bundle.
        if (json != null && json instanceof JsonObject) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The count is read as a string, so a numeric 5 in the reply is stored as "5".
            String count = jsonObject.get("count").getAsString();

            Bundle result = new Bundle();
            result.putString("json/dashboard/", eventType);
            result.putString("COUNT_SET", count);
            return result;
        } else {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state, and the Parcel constructor reads it from the same
        // position.
        dest.writeString(eventType);
    }

    public GetEventCountRequest(Parcel in) {
        super(in);
        eventType = in.readString();
    }

}
