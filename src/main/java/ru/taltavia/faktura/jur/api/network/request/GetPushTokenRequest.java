/*
 * Registers the device for FCM push messages and reports the resulting token to the given URL. If
 * no pushId is supplied, the constructor calls addActions(1) and appends nothing. In that case
 * preprocess obtains an id from FcmRegisterHelper.register(), appends it and calls addActions(0).
 * parse then reads the "pushId" parameter back and saves it in the keys preferences as
 * "regular_reg_id". It returns no Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Получение и сохранение FCM-токена.
 */
public class GetPushTokenRequest extends Request {

    public static final Parcelable.Creator<GetPushTokenRequest> CREATOR = new Parcelable.Creator<GetPushTokenRequest>() {
        public GetPushTokenRequest createFromParcel(Parcel source) {
            return new GetPushTokenRequest(source);
        }

        public GetPushTokenRequest[] newArray(int size) {
            return new GetPushTokenRequest[size];
        }
    };

    public GetPushTokenRequest(String url, String pushId) {
        super(url, NetworkConnection.Method.POST);

        // TextUtils.isEmpty treats both null and "" as missing, so either one leads to the
        // registration path instead of sending the value.
        if (TextUtils.isEmpty(pushId)) {
            addActions(1);
        } else {
            appendParameter("pushId", pushId);
        }
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        // если регистрация прошла успешно, то сохраним id устройства
        String regId = getParameterValue("pushId");
        // apply() writes the preference asynchronously, and the stored value is whatever pushId
        // parameter the request carries at parse time.
        FakturaApp.getKeysPrefs().edit().putString("regular_reg_id", regId).apply();
        return null;
    }

    @Override
    public Bundle preprocess() throws ConnectionException {
        // регестрируем устройство на fcm серверах для получения id
        appendParameter("pushId", FcmRegisterHelper.register());
        // The id appended on the previous step is the same value that parse later persists.
        addActions(0);
        return null;
    }

    public GetPushTokenRequest(Parcel in) {
        super(in);
    }
}
