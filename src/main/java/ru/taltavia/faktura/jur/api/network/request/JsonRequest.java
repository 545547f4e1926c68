package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Parameter;
import ru.taltavia.faktura.network.request.Request;

/**
 * POST request whose body is requestObject as JSON instead of form parameters. No appver, locale
 * or reqId is added.
 */
public abstract class JsonRequest extends Request {

    public JsonObject requestObject;

    /**
     * @param relativeUrl path relative to base url and protocol version
     */
    public JsonRequest(String relativeUrl) {
        super(baseUrl + WS_PROTOCOL_VERSION + relativeUrl);
        method = NetworkConnection.Method.POST;
        appendSession = true;
    }

    public JsonRequest(Parcel in) {
        super(in);
        String json = in.readString();
        requestObject = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(requestObject == null ? null : requestObject.toString());
    }

    @Override
    public boolean isContentTypeJson() {
        return true;
    }

    @Override
    public boolean hasParameters() {
        return requestObject != null || super.hasParameters();
    }

    /**
     * The body: requestObject as JSON, plus any parameters appended later (verificationCode, sure,
     * warning params) as string properties.
     */
    @Override
    public String parametersToString() {
        JsonObject body = requestObject == null ? new JsonObject() : requestObject.deepCopy();
        for (Parameter param : parameters) {
            body.addProperty(param.name, param.value);
        }
        return body.toString();
    }

    /**
     * Two JSON requests to the same url are the same only with the same body.
     */
    @Override
    public boolean equalsParameters(Request otherR) {
        return otherR instanceof JsonRequest && super.equalsParameters(otherR)
                && String.valueOf(requestObject).equals(String.valueOf(((JsonRequest) otherR).requestObject));
    }
}
