/*
 * Checks a PIN with the server by posting it, together with the session's instance id, to the
 * verifyPin endpoint. When ErrorHandler finds no error in the reply, parse returns the PIN that
 * was sent in a Bundle under "pin", and the reply supplies nothing else. Parcelling relies
 * entirely on the base Request.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class VerifyPin extends Request {

    public VerifyPin(String pin) {
        super("json/verifyPin", NetworkConnection.Method.POST);
        appendParameter("pin", pin);
        // The instance id is read from Session when the request is built, not when it is sent.
        appendParameter("instanceId", Session.getInstanceId());
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Taken from the request's own parameters, so it is the PIN as sent, not a value from the
        // server.
        result.putString("pin", this.getParameterValue("pin"));
        return result;
    }

    public static final Parcelable.Creator<VerifyPin> CREATOR = new Parcelable.Creator() {
        public VerifyPin createFromParcel(Parcel in) {
            return new VerifyPin(in);
        }

        public VerifyPin[] newArray(int size) {
            return new VerifyPin[size];
        }
    };

    public VerifyPin(final Parcel parcel) {
        super(parcel);
    }
}
