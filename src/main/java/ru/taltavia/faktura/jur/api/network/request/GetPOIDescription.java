/*
 * Fetches the details of one map point with a POST to json/getPOIDescription and maps the answer
 * to PoiDescription. The point id goes as the uiid parameter, and useCache sets the base class
 * flag isCacheDataEnabled. parse error-checks the response and stores the object under
 * "saved_bundle_data", not under the path string as most requests here do.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.PoiDescription;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Description, phones and links of one map point, by the point id (uiid).
 */
public class GetPOIDescription extends Request {

    public GetPOIDescription(String pointId, boolean useCache) {
        super("json/getPOIDescription", NetworkConnection.Method.POST);
        // No organisation or bank id is sent; the point id alone identifies the point.
        appendParameter("uiid", pointId);
        isCacheDataEnabled = useCache;
    }

    /**
     * The object maps to PoiDescription.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Readers must look for "saved_bundle_data"; a lookup by the path would find nothing.
        result.putParcelable("saved_bundle_data", new Gson().fromJson(json, PoiDescription.class));
        return result;
    }

    public GetPOIDescription(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetPOIDescription> CREATOR = new Parcelable.Creator<GetPOIDescription>() {
        @Override
        public GetPOIDescription createFromParcel(Parcel in) {
            return new GetPOIDescription(in);
        }

        @Override
        public GetPOIDescription[] newArray(int size) {
            return new GetPOIDescription[size];
        }
    };
}
