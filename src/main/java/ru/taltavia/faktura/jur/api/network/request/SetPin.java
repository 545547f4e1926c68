/*
 * Sends a new PIN to the setPin endpoint. Once ErrorHandler finds no error in the reply, parse
 * returns the PIN that was sent in a Bundle under the key "pin". Nothing beyond the base Request
 * state is parcelled.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class SetPin extends Request {

    public SetPin(String pin) {
        super("json/setPin", NetworkConnection.Method.POST);
        appendParameter("pin", pin);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // The value comes from the request's own parameters, not from the response, so it is the
        // PIN exactly as sent.
        result.putString("pin", this.getParameterValue("pin"));
        return result;
    }

    public static final Parcelable.Creator<SetPin> CREATOR = new Parcelable.Creator() {
        public SetPin createFromParcel(Parcel in) {
            return new SetPin(in);
        }

        public SetPin[] newArray(int size) {
            return new SetPin[size];
        }
    };

    public SetPin(final Parcel parcel) {
        super(parcel);
    }
}
