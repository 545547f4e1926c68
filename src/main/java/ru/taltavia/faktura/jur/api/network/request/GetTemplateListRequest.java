/*
 * Fetches the user's saved payment templates for the current organization and bank. The
 * constructor reads both ids from BanksHelper and sends them with POST. parse passes the response
 * through ErrorHandler, deserializes the "templates" array of the root object into Template
 * instances and returns them in a Bundle keyed by the endpoint path.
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
import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Плучение списка шаблонов платежей.
 */
public class GetTemplateListRequest extends Request {

    /**
     * The TypeToken preserves the Template element type, which Gson needs to build an ArrayList of
     * templates.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<Template>>() {
    }.getType();
    public static final Parcelable.Creator<GetTemplateListRequest> CREATOR = new Parcelable.Creator<GetTemplateListRequest>() {
        public GetTemplateListRequest createFromParcel(Parcel source) {
            return new GetTemplateListRequest(source);
        }

        public GetTemplateListRequest[] newArray(int size) {
            return new GetTemplateListRequest[size];
        }
    };

    public GetTemplateListRequest() {
        super("json/template/getUserPaymentTemplate", NetworkConnection.Method.POST);
        // The ids are captured once in the constructor, so a request built before a bank switch
        // still targets the earlier organization.
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        JsonElement root = ErrorHandler.processErrors(result);

        // The processed root must be a JSON object, otherwise this throws IllegalStateException.
        JsonObject body = root.getAsJsonObject();

        // A response without "templates" yields a null list, not an empty one.
        ArrayList<Template> templates = new Gson().fromJson(body.get("templates"), LIST_TYPE);

        Bundle bundle = new Bundle();
        // Readers must use the endpoint path string as the Bundle key.
        bundle.putParcelableArrayList("json/template/getUserPaymentTemplate", templates);
        return bundle;
    }

    public GetTemplateListRequest(Parcel in) {
        super(in);
    }
}
