/*
 * Fetches the notification channel settings for the currently selected bank and organization. The
 * constructor sends both ids as POST parameters to the getList endpoint. parse first passes the
 * raw response through ErrorHandler, then maps the "notifications" array to ClientNotification
 * objects. The resulting list goes into a Bundle under the endpoint path. The Parcel constructor
 * and CREATOR let the request be rebuilt from a Parcel with only the base class state.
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
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ClientNotification;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Получение настроек для каналов уведомлений.
 */
public class GetNotificationChannelsRequest extends Request {

    /**
     * Gson needs a reflective Type to deserialize into a generic ArrayList, because a plain class
     * literal would lose the element type.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ClientNotification>>() {
    }.getType();
    public static final Parcelable.Creator<GetNotificationChannelsRequest> CREATOR = new Parcelable.Creator<GetNotificationChannelsRequest>() {
        public GetNotificationChannelsRequest createFromParcel(Parcel source) {
            return new GetNotificationChannelsRequest(source);
        }

        public GetNotificationChannelsRequest[] newArray(int size) {
            return new GetNotificationChannelsRequest[size];
        }
    };

    public GetNotificationChannelsRequest() {
        super("json/notifications/getList", NetworkConnection.Method.POST);

        // Both ids are read from BanksHelper when the request is constructed, so later bank or
        // organization switches do not change this instance.
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("organizationId", BanksHelper.getCurrentOrgId());
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        // Если произошла ошибка сервера, то прокинется нам исключение и будем его обрабатывать.
        JsonElement root = ErrorHandler.processErrors(result);

        // getAsJsonObject throws IllegalStateException if the processed root is not a JSON object.
        JsonObject body = root.getAsJsonObject();

        // If "notifications" is absent, body.get returns null and Gson then yields a null list,
        // which is stored in the Bundle as is.
        ArrayList<ClientNotification> settings = new Gson().fromJson(body.get
                ("notifications"), LIST_TYPE);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/notifications/getList", settings);
        return bundle;
    }

    public GetNotificationChannelsRequest(Parcel in) {
        super(in);
    }
}
