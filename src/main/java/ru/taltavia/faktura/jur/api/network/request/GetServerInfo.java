/*
 * Fetches server build and status information from the actuator info endpoint. The constructor
 * builds the URL from Request.baseUrl, unlike the relative paths used by the other requests, and
 * passes no method. parse returns the result as a Serializable ServerInfo, and the request reports
 * JSON content type.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.model.ServerInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Плучение информации о сервере.
 */
public class GetServerInfo extends Request {

    public static final Parcelable.Creator<GetServerInfo> CREATOR = new Parcelable.Creator<GetServerInfo>() {
        public GetServerInfo createFromParcel(Parcel source) {
            return new GetServerInfo(source);
        }

        public GetServerInfo[] newArray(int size) {
            return new GetServerInfo[size];
        }
    };

    public GetServerInfo() {
        // Only the URL is passed to the single-argument base constructor, so the HTTP method is
        // whatever that constructor chooses.
        super(Request.baseUrl + "actuator/info");
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // The response is mapped to ServerInfo without error checking, under "saved_bundle_data".
        bundle.putSerializable("saved_bundle_data", new Gson().fromJson(result, ServerInfo.class));
        return bundle;
    }

    @Override
    public boolean isContentTypeJson() {
        // Always returning true marks this request's content as JSON for the network layer.
        return true;
    }

    public GetServerInfo(Parcel in) {
        super(in);
    }
}
