package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Get counteragent report
 */
public class GetClientUrlReportRequest extends Request {

    /**
     * Public constructor.
     * set "isEnabledReq = true" to enable for confirm service request
     */
    public GetClientUrlReportRequest(String inn, boolean isEnabledReq) {
        // The flag only chooses the endpoint. The parameters and parse() are the same for both
        // endpoints.
        super(isEnabledReq ? "json/clientEvaluation/confirmServiceEnable"
                : "json/clientEvaluation/getDetailedReport", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("inn", inn);
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetClientUrlReportRequest(Parcel in) {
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
        JsonObject jObject = jsonElement.getAsJsonObject();
        // Each URL is optional, and an absent member gives null. Both bundle keys are always
        // written, whichever endpoint was called.
        String reportUrl = jObject.has("urlReport")
                ? jObject.get("urlReport").getAsString() : null;
        String offerUrl = jObject.has("urlOffer")
                ? jObject.get("urlOffer").getAsString() : null;

        Bundle res = new Bundle();
        res.putString("json/clientEvaluation/getDetailedReport", reportUrl);
        // The offer URL is stored under the confirm-service key, and the report URL under the
        // detailed-report key.
        res.putString("json/clientEvaluation/confirmServiceEnable", offerUrl);
        return res;
    }

    public static final Parcelable.Creator<GetClientUrlReportRequest> CREATOR
            = new Parcelable.Creator<GetClientUrlReportRequest>() {
        @Override
        public GetClientUrlReportRequest createFromParcel(Parcel in) {
            return new GetClientUrlReportRequest(in);
        }

        @Override
        public GetClientUrlReportRequest[] newArray(int size) {
            return new GetClientUrlReportRequest[size];
        }
    };
}
