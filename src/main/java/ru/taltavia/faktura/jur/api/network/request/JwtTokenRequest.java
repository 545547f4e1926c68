/*
 * Fetches a JWT with a POST to json/getJwtToken and stores it in AbstractSession.instance.jwtToken
 * instead of returning it. parse accepts the token either as the whole answer or under "token" in
 * an object. It throws JSONException when neither yields a primitive.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Gets the JWT that file downloads send as the Bearer token, and keeps it in the session.
 */
public class JwtTokenRequest extends Request {

    public JwtTokenRequest() {
        super("json/getJwtToken", NetworkConnection.Method.POST);
    }

    /**
     * The object is the token itself, or an object holding it under "token".
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        if (json instanceof JsonObject) {
            // An object without "token" leaves json null here, which the next check turns into an
            // exception.
            json = ((JsonObject) json).get("token");
        }
        // JSON null and arrays fail here too, since neither is a primitive.
        if (json == null || !json.isJsonPrimitive()) {
            throw new JSONException("no jwt token in response");
        }
        AbstractSession session = AbstractSession.instance;
        // With no session, the token is dropped without error.
        if (session != null) {
            session.jwtToken = json.getAsString();
        }
        // Nothing is returned; callers read the token from the session.
        return null;
    }

    public JwtTokenRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<JwtTokenRequest> CREATOR = new Parcelable.Creator<JwtTokenRequest>() {
        @Override
        public JwtTokenRequest createFromParcel(Parcel in) {
            return new JwtTokenRequest(in);
        }

        @Override
        public JwtTokenRequest[] newArray(int size) {
            return new JwtTokenRequest[size];
        }
    };
}
