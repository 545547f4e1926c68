/*
 * Requests scoring information for a company identified by INN at the bank identified by BIC. The
 * constructor sends both values as POST parameters. parse passes the response through
 * ErrorHandler, maps the whole root to a single ScoreInfo using LIST_TYPE, and returns it in a
 * Bundle under the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.ScoreInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetWhiteAccountScoringRequest extends Request {

    /**
     * Despite its name, this Type describes a single ScoreInfo object, not a collection.
     */
    public static final Type LIST_TYPE = new TypeToken<ScoreInfo>() {
    }.getType();
    public static final Parcelable.Creator<GetWhiteAccountScoringRequest> CREATOR = new Parcelable.Creator<GetWhiteAccountScoringRequest>() {
        public GetWhiteAccountScoringRequest createFromParcel(Parcel source) {
            return new GetWhiteAccountScoringRequest(source);
        }

        public GetWhiteAccountScoringRequest[] newArray(int size) {
            return new GetWhiteAccountScoringRequest[size];
        }
    };

    public GetWhiteAccountScoringRequest(String inn, String bic) {
        super("json/scoring/getScoring", NetworkConnection.Method.POST);
        // Both values are passed on exactly as given.
        appendParameter("bic", bic);
        appendParameter("inn", inn);
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        JsonElement root = ErrorHandler.processErrors(result);

        // The entire processed root is deserialized, not a nested field, so the response fields
        // must sit at the top level.
        ScoreInfo scoreInfo = new Gson().fromJson(root, LIST_TYPE);

        Bundle bundle = new Bundle();
        // Callers retrieve the Parcelable ScoreInfo with the same path string.
        bundle.putParcelable("json/scoring/getScoring", scoreInfo);

        return bundle;
    }

    public GetWhiteAccountScoringRequest(Parcel in) {
        super(in);
    }
}
