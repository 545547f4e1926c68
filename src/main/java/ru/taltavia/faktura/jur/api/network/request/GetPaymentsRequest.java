/*
 * Requests one page of payments for the current organization and bank, optionally narrowed by a
 * Filter. The constructor sends the page size, the id to continue after and a state group. When a
 * filter is given, it also sends the account, amount range and date range. The continuation id is
 * kept in lastOperationId so that parse can report through "has_op" whether this was a follow-up
 * page. writeToParcel and the Parcel constructor carry that field after the base state, in
 * matching order.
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
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.PaymentsList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetPaymentsRequest extends Request {

    public static final Parcelable.Creator<GetPaymentsRequest> CREATOR = new Parcelable.Creator<GetPaymentsRequest>() {
        public GetPaymentsRequest createFromParcel(Parcel source) {
            return new GetPaymentsRequest(source);
        }

        public GetPaymentsRequest[] newArray(int size) {
            return new GetPaymentsRequest[size];
        }
    };

    /**
     * Null means the first page was requested. A non-null value is the id passed to the
     * constructor as the paging cursor.
     */
    public Long lastOperationId;

    public GetPaymentsRequest(Integer pageSize, String state, Long operationId, Filter filter) {
        super("json/getPayments", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // pageSize is unboxed here, so a null page size throws NullPointerException during
        // construction.
        appendParameter("count", pageSize.intValue());
        appendParameter("lastId", operationId);
        appendParameter("stateGroup", state);
        // Without a filter, none of the five filter parameters are appended at all.
        if (filter != null) {
            appendParameter("accountId", filter.getAccountId());
            appendParameter("minAmount", filter.minAmount);
            appendParameter("maxAmount", filter.maxAmount);
            appendParameter("dateFrom", filter.dateFrom);
            appendParameter("dateTo", filter.dateTo);
        }

        this.lastOperationId = operationId;
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        JsonElement root = ErrorHandler.processErrors(result);

        Bundle bundle = new Bundle();
        // The caller can tell a first page, where the flag is false, from an appended page, where
        // it is true, without keeping its own state.
        bundle.putBoolean("has_op", lastOperationId != null);
        // The whole processed root is mapped to PaymentsList, not a nested field.
        bundle.putParcelable("json/getPayments", new Gson().fromJson(root, PaymentsList.class));

        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue handles a null Long, which a primitive write could not. The Parcel
        // constructor must read it right after super(in) to stay in step.
        dest.writeValue(this.lastOperationId);
    }

    public GetPaymentsRequest(Parcel in) {
        super(in);
        this.lastOperationId = (Long) in.readValue(Long.class.getClassLoader());
    }
}
