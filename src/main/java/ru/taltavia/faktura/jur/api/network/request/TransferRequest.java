/*
 * Submits a filled transfer form. The constructor posts every field of the FormLayout plus the
 * payment id and a flag saying whether the action is a save. parse checks the reply for errors and
 * reports back only the name of the action that was performed. The action is the one piece of
 * state added to the base Request, and it is written to and restored from a Parcel by its name.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class TransferRequest extends Request {

    public Action action;

    public TransferRequest(String url, FormLayout formLayout, Action action, Long paymentId) {
        super(url, NetworkConnection.Method.POST);
        for (FieldToServer field : formLayout.getFields()) {
            appendParameter(field.reqKey, field.value);
        }

        appendParameter("paymentId", paymentId);
        // saveRequest is true only for Action.SAVE; every other action sends false.
        appendParameter("saveRequest", action == Action.SAVE);

        this.action = action;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // The response body is read only for error checking, and the Bundle carries the action's
        // name under saved_bundle_data.
        result.putString("saved_bundle_data", action.name());
        return result;
    }

    public static final Parcelable.Creator<TransferRequest> CREATOR = new Parcelable.Creator<TransferRequest>() {
        public TransferRequest createFromParcel(Parcel in) {
            return new TransferRequest(in);
        }

        public TransferRequest[] newArray(int size) {
            return new TransferRequest[size];
        }
    };

    public TransferRequest(Parcel p) {
        super(p);
        String name = p.readString();
        // The name written by writeToParcel after the base state is mapped back through
        // Action.getActionByName, so both methods must keep that order.
        action = Action.getActionByName(name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action.name());
    }
}
