package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.InnCheckReport;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Get counteragent report
 */
public class GetClientReportRequest extends Request {

    /** Type of the report list. */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<InnCheckReport>>() {
    }.getType();

    /**
     * Public constructor.
     */
    public GetClientReportRequest(String inn) {
        super("json/clientEvaluation/getReport", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        // parse() reads inn back from the request parameters, so this class needs no field of its
        // own.
        appendParameter("inn", inn);
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetClientReportRequest(Parcel in) {
        super(in);
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException          in case of a parse error
     * @throws CustomRequestException in case of processing error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);

        // The payload must be a JSON object, and the report list lives under its report member.
        jsonElement = jsonElement.getAsJsonObject().get("report");
        List<InnCheckReport> list = new Gson().fromJson(jsonElement, LIST_TYPE);

        Bundle res = new Bundle();
        // The INN that was asked about is returned with the report, so the receiver can match the
        // two.
        res.putString("payeeInn", getParameterValue("inn"));
        res.putParcelableArrayList("json/clientEvaluation/getReport", (ArrayList<InnCheckReport>) list);
        return res;
    }

    public static final Parcelable.Creator<GetClientReportRequest> CREATOR = new Parcelable.Creator<GetClientReportRequest>() {
        @Override
        public GetClientReportRequest createFromParcel(Parcel in) {
            return new GetClientReportRequest(in);
        }

        @Override
        public GetClientReportRequest[] newArray(int size) {
            return new GetClientReportRequest[size];
        }
    };
}
