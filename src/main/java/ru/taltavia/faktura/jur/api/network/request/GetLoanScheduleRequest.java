/*
 * Fetches the payment schedule of one loan with a POST to json/loan/getSchedule, sending the loan
 * id with the current organisation and bank ids. parse error-checks the response through
 * ErrorHandler.processErrors. It maps the whole answer to one LoanScheduleList with a plain Gson
 * and stores it as a Parcelable under the path string. Parcel support rebuilds the request from
 * the state the base class saved.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.LoanScheduleList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Payment schedule of one loan.
 */
public class GetLoanScheduleRequest extends Request {

    public GetLoanScheduleRequest(long loanId) {
        super("json/loan/getSchedule", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("loanId", loanId);
    }

    /**
     * The object maps to LoanScheduleList.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement json = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // The schedule comes back as one LoanScheduleList object, not a raw ArrayList. It is
        // therefore stored with putParcelable and must be read back as a single Parcelable.
        result.putParcelable("json/loan/getSchedule", new Gson().fromJson(json, LoanScheduleList.class));
        return result;
    }

    public GetLoanScheduleRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetLoanScheduleRequest> CREATOR = new Parcelable.Creator<GetLoanScheduleRequest>() {
        @Override
        public GetLoanScheduleRequest createFromParcel(Parcel in) {
            return new GetLoanScheduleRequest(in);
        }

        @Override
        public GetLoanScheduleRequest[] newArray(int size) {
            return new GetLoanScheduleRequest[size];
        }
    };
}
