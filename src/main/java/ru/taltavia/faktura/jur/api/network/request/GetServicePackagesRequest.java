/*
 * Retrieves the list of service package products available for one account. Unlike the statements
 * request, only the account id is sent. There is no bank or organization id. parse passes the
 * response through ErrorHandler, reads the "servicePackageProducts" array from the root object and
 * stores the deserialized ServicePackage list in a Bundle under the endpoint path.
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
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Плучение списка пакетов сервисов по лицевому счету.
 */
public class GetServicePackagesRequest extends Request {

    public static final Type LIST_TYPE = new TypeToken<ArrayList<ServicePackage>>() {
    }.getType();

    public static final Parcelable.Creator<GetServicePackagesRequest> CREATOR = new Parcelable
            .Creator<GetServicePackagesRequest>() {
        public GetServicePackagesRequest createFromParcel(Parcel source) {
            return new GetServicePackagesRequest(source);
        }

        public GetServicePackagesRequest[] newArray(int size) {
            return new GetServicePackagesRequest[size];
        }
    };

    public GetServicePackagesRequest(long accountId) {
        super("json/servicePackage/products/getList", NetworkConnection.Method.POST);
        // accountId is a primitive long here, so the caller cannot pass null.
        appendParameter("accountId", accountId);
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        // Если произошла ошибка сервера, то прокинется нам исключение и будем его обрабатывать.
        JsonElement root = ErrorHandler.processErrors(result);

        // A non-object root makes getAsJsonObject throw IllegalStateException before any list is
        // built.
        JsonObject body = root.getAsJsonObject();

        // Gson returns null when the "servicePackageProducts" key is missing, and that null list
        // is what the Bundle will hold.
        ArrayList<ServicePackage> settings = new Gson().fromJson(body.get
                ("servicePackageProducts"), LIST_TYPE);

        Bundle bundle = new Bundle();
        // The Bundle key matches the endpoint path, so readers must use this exact string.
        bundle.putParcelableArrayList("json/servicePackage/products/getList", settings);
        return bundle;
    }

    public GetServicePackagesRequest(Parcel in) {
        super(in);
    }
}
