/*
 * Asks whether the current organisation and bank may apply for a new corporate card, with a POST
 * to json/card/availabilityStatusForCreateStatement. parse error-checks the response through
 * ErrorHandler.processErrors and reduces it to one boolean under the path string.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Whether the current client may order a new corporate card.
 */
public class IsCorpCardRequestAvailable extends Request {

    public IsCorpCardRequestAvailable() {
        super("json/card/availabilityStatusForCreateStatement", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    /**
     * The object is a boolean; anything else reads as false.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Only a primitive is read. true gives true, and the string "true" also gives true through
        // Gson's string parsing. 1, "yes", an object, JSON null or a null element all give false,
        // so an unexpected answer reads as false.
        result.putBoolean("json/card/availabilityStatusForCreateStatement",
                json != null && json.isJsonPrimitive() && json.getAsBoolean());
        return result;
    }

    /**
     * Only base state is restored; the ids are not read from BanksHelper again.
     */
    public IsCorpCardRequestAvailable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<IsCorpCardRequestAvailable> CREATOR = new Parcelable.Creator<IsCorpCardRequestAvailable>() {
        @Override
        public IsCorpCardRequestAvailable createFromParcel(Parcel in) {
            return new IsCorpCardRequestAvailable(in);
        }

        @Override
        public IsCorpCardRequestAvailable[] newArray(int size) {
            return new IsCorpCardRequestAvailable[size];
        }
    };
}
