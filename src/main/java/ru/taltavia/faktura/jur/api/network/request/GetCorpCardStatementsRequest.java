package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Request data for getting the list of organization statements of corporate card requests.
 */

public class GetCorpCardStatementsRequest extends Request {

    /**
     * Type of corporate card requests list.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorpCardStatement>>() {
    }.getType();

    /**
     * Public constructor.
     *
     * @param accounts list of accounts
     */
    public GetCorpCardStatementsRequest(List<Account> accounts) {
        super("json/card/requests", NetworkConnection.Method.POST);


        // Bank and organization are read at construction, not when the request is sent.
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("clientId", BanksHelper.getCurrentOrgId());

        // One accountIds parameter is appended per account, so the name repeats. An empty list
        // sends no account ids.
        for (Account account : accounts) {
            appendParameter("accountIds", account.persistentId);
        }
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public GetCorpCardStatementsRequest(Parcel in) {
        super(in);
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException          in case of a parse error
     * @throws CustomRequestException in case of processing error
     * @throws DataException in case of data error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        // The payload must be a JSON object; any other shape makes getAsJsonObject() throw.
        JsonObject jo = ErrorHandler.processErrors(response).getAsJsonObject();
        // The statements are read from the requestsList member, not from the top-level payload.
        List<CorpCardStatement> statements = new Gson().fromJson(jo.get("requestsList"), LIST_TYPE);

        Bundle res = new Bundle();
        // The cast relies on LIST_TYPE naming an ArrayList, which is what Gson builds for it.
        res.putParcelableArrayList("json/card/requests", (ArrayList<CorpCardStatement>) statements);
        return res;
    }


    public static final Parcelable.Creator<GetCorpCardStatementsRequest> CREATOR =
            new Parcelable.Creator<GetCorpCardStatementsRequest>() {
                @Override
                public GetCorpCardStatementsRequest createFromParcel(Parcel in) {
                    return new GetCorpCardStatementsRequest(in);
                }

                @Override
                public GetCorpCardStatementsRequest[] newArray(int size) {
                    return new GetCorpCardStatementsRequest[size];
                }
            };
}
