/*
 * Builds a JSON body for the corporate card statement request form: bank, organization and user
 * ids, the chFldReqKey value, and, when a layout is given, the current field values keyed by their
 * request keys. The reply is decoded into a Form with a custom deserializer for its field list and
 * handed back in a Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

/**
 * Request for the form of a corporate card statement request.
 */

public class GetCorpCardRequestForm extends JsonRequest {

    /**
     * Public constructor.
     */
    public GetCorpCardRequestForm(FormLayout layout, String chFldReqKey) {
        super("json/card/requestStatementForm");
        requestObject = new JsonObject();
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("curOrgId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("userId", BanksHelper.getUserId());
        requestObject.addProperty("chFldReqKey", chFldReqKey);

        // A null layout leaves corpCardStatement out of the body, so the server receives only the
        // ids and chFldReqKey.
        if (layout != null) {
            JsonObject values = new JsonObject();
            for (FieldToServer field : layout.getFields()) {
                // Each field becomes one property named by its reqKey; if two fields share a
                // reqKey, the later addProperty replaces the earlier value in the JsonObject.
                values.addProperty(field.reqKey, field.value);
            }
            requestObject.add("corpCardStatement", values);
        }
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetCorpCardRequestForm(Parcel in) {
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

        // Registering Form.FieldDeserializer for Form.LIST_TYPE makes Gson route every value of
        // that type in Form through the custom deserializer, while the rest of Form uses default
        // reflection.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Form.LIST_TYPE, new Form.FieldDeserializer())
                .create();
        Form form = gson.fromJson(jsonElement, Form.class);

        Bundle res = new Bundle();
        // The key here is json/paymentForm/, not this request's endpoint path, so callers must
        // read the form back with that string.
        res.putParcelable("json/paymentForm/", form);
        return res;
    }

    public static final Parcelable.Creator<GetCorpCardRequestForm> CREATOR = new Parcelable.Creator<GetCorpCardRequestForm>() {
        @Override
        public GetCorpCardRequestForm createFromParcel(Parcel in) {
            return new GetCorpCardRequestForm(in);
        }

        @Override
        public GetCorpCardRequestForm[] newArray(int size) {
            return new GetCorpCardRequestForm[size];
        }
    };
}
