/*
 * Retrieves the service package statements for one account of the current organization and bank.
 * The constructor sends the organization id, bank id and account id as POST parameters. parse runs
 * the response through ErrorHandler, takes the "servicePackageStatements" array from the root
 * object and deserializes it into a list. It returns that list in a Bundle keyed by the endpoint
 * path. Only base class state is parcelled.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Плучение списка выписки пакета сервисов по лицевому счету.
 */
public class GetServicePackageStatementsRequest extends Request {

    /**
     * The TypeToken keeps the ServicePackageStatement element type, which Gson needs to build a
     * typed ArrayList.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ServicePackageStatement>>() {
    }.getType();

    public static final Parcelable.Creator<GetServicePackageStatementsRequest> CREATOR = new Parcelable.Creator
            <GetServicePackageStatementsRequest>() {
        public GetServicePackageStatementsRequest createFromParcel(Parcel source) {
            return new GetServicePackageStatementsRequest(source);
        }

        public GetServicePackageStatementsRequest[] newArray(int size) {
            return new GetServicePackageStatementsRequest[size];
        }
    };

    public GetServicePackageStatementsRequest(Long accountId) {
        super("json/servicePackage/statements/getList", NetworkConnection.Method.POST);
        // The organization and bank are taken from BanksHelper at construction time, and only the
        // account comes from the caller.
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // accountId is a boxed Long, so a null value reaches appendParameter unchanged.
        appendParameter("accountId", accountId);
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        // Если произошла ошибка сервера, то прокинется нам исключение и будем его обрабатывать.
        JsonElement root = ErrorHandler.processErrors(result);

        // The root must be a JSON object, otherwise Gson throws IllegalStateException here.
        JsonObject body = root.getAsJsonObject();

        // A missing "servicePackageStatements" key gives a null element, so Gson returns a null
        // list instead of an empty one.
        ArrayList<ServicePackageStatement> settings = new Gson().fromJson(body.get
                ("servicePackageStatements"), LIST_TYPE);

        Bundle bundle = new Bundle();
        // Callers read the list back using the same path string that was sent as the endpoint.
        bundle.putParcelableArrayList("json/servicePackage/statements/getList", settings);
        return bundle;
    }

    public GetServicePackageStatementsRequest(Parcel in) {
        super(in);
    }
}
