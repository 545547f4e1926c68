/*
 * Builds a POST request that sends the current state of a payment form to the server and turns the
 * reply into a Form object. The static factory onChangedForm adds the bank and organization
 * identifiers, the mode flags from FormParameters and every field value. parse then runs the
 * response through ErrorHandler, and Gson deserializes it with a custom field adapter. The
 * resulting Form is handed back in a Bundle, and the Parcel constructor with CREATOR lets the
 * request be rebuilt after passing through a Parcel.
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
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormParameters;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class PaymentFormRequest extends Request {

    public PaymentFormRequest(String url) {
        super(url, NetworkConnection.Method.POST);
    }

    public static PaymentFormRequest onChangedForm(
            PaymentType paymentType, FormParameters parameters, String chFldReqId) {
        // The endpoint path is the fixed prefix plus the payment type's url, so each payment type
        // posts to its own form endpoint.
        PaymentFormRequest request = new PaymentFormRequest("json/paymentForm/" + paymentType.url);
        request.appendParameter("bankId", BanksHelper.getCurrentBankId());
        request.appendParameter("curOrgId", BanksHelper.getCurrentOrgId());

        request.appendParameter("newKbkMode", parameters.isNewKbkMode());
        request.appendParameter("newOktmoMode", parameters.isNewOktmoMode());
        request.appendParameter("newContragentMode", parameters.isNewContragentMode());
        request.appendParameter("contragentChosenByUser", parameters.isNewContragentSelected());
        // chFldReqId is sent unchanged from the caller, next to the mode flags taken from
        // FormParameters.
        request.appendParameter("chFldReqId", chFldReqId);

        request.appendParameter("searchPayeeResultType", parameters.getSearchPayeeResultType());

        for (FieldToServer fieldToServer : parameters.getFields()) {
            request.appendParameter(fieldToServer.reqKey, fieldToServer.value);
        }

        return request;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // processErrors runs first, so an error reply raises an exception before any
        // deserialization starts, and its returned JSON root is what Gson reads.
        JsonElement root = ErrorHandler.processErrors(response);

        GsonBuilder builder = new GsonBuilder();
        // Registering the adapter for Form.LIST_TYPE makes Gson use Form.FieldDeserializer for
        // values of that type inside Form, in place of its default reflective mapping.
        builder.registerTypeAdapter(Form.LIST_TYPE, new Form.FieldDeserializer());
        Gson gson = builder.create();
        Form form = gson.fromJson(root, Form.class);

        Bundle data = new Bundle();
        // The form is stored under the endpoint prefix as its key, and callers must use that same
        // key to read it back.
        data.putParcelable("json/paymentForm/", form);

        return data;
    }

    public static final Parcelable.Creator<PaymentFormRequest> CREATOR = new Parcelable.Creator() {
        public PaymentFormRequest createFromParcel(Parcel in) {
            return new PaymentFormRequest(in);
        }

        public PaymentFormRequest[] newArray(int size) {
            return new PaymentFormRequest[size];
        }
    };

    /**
     * Restores only the state saved by the base Request, since this class adds no fields of its
     * own.
     */
    public PaymentFormRequest(Parcel p) {
        super(p);
    }


}
