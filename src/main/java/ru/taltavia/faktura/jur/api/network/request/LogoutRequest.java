/*
 * Sends a POST to json/logout with no parameters of its own and returns no data. parse only passes
 * the response through ErrorHandler.processErrors. Any exception from there is the only outcome a
 * caller can see besides the null result.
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

/**
 * Ends the session on the server.
 */
public class LogoutRequest extends Request {

    public LogoutRequest() {
        super("json/logout", NetworkConnection.Method.POST);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // Returns null rather than an empty Bundle, unlike the e-mail request, which returns an
        // empty one.
        return null;
    }

    public LogoutRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LogoutRequest> CREATOR = new Parcelable.Creator<LogoutRequest>() {
        @Override
        public LogoutRequest createFromParcel(Parcel in) {
            return new LogoutRequest(in);
        }

        @Override
        public LogoutRequest[] newArray(int size) {
            return new LogoutRequest[size];
        }
    };
}
