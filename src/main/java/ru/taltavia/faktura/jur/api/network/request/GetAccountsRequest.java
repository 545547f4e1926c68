package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request data for getting the list of organization accounts.
 */
public class GetAccountsRequest extends Request {

    /** Organization Id. */
    public long clientId;

    /**
     * Public constructor.
     */
    public GetAccountsRequest(boolean useCache) {
        super("json/getAccounts", NetworkConnection.Method.POST);
        // clientId is kept as a field as well as a parameter, so parse() can return it and the
        // parcel can carry it.
        clientId = BanksHelper.getCurrentOrgId();
        isCacheDataEnabled = useCache;

        appendParameter("clientId", clientId);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("allAccountsRequest", true);
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetAccountsRequest(Parcel in) {
        super(in);
        // Read after the superclass state, matching the order in writeToParcel().
        clientId = in.readLong();
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException in case of a parse error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);

        AccountList account_list = new Gson().fromJson(jsonElement, AccountList.class);
        // A missing accounts member becomes an empty list, so callers never get null here.
        if (account_list.accounts == null)
            account_list.accounts = new ArrayList<>();
        if (!account_list.accounts.isEmpty()) {
            while (account_list.accounts.remove(null)) ;
            // AccountList itself is the comparator used for the sort.
            Collections.sort(account_list.accounts, account_list);
        }
        Bundle res = new Bundle();
        res.putParcelable("json/getAccounts", account_list);
        // This is the organization that was current when the request was built, which may differ
        // from the current one at parse time.
        res.putLong("clientId", clientId);

        return res;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written: 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow super.writeToParcel(), because the Parcel constructor reads clientId after
        // the superclass state.
        dest.writeLong(clientId);
    }

    public static final Parcelable.Creator<GetAccountsRequest> CREATOR = new Parcelable.Creator<GetAccountsRequest>() {
        @Override
        public GetAccountsRequest createFromParcel(Parcel in) {
            return new GetAccountsRequest(in);
        }

        @Override
        public GetAccountsRequest[] newArray(int size) {
            return new GetAccountsRequest[size];
        }
    };
}
