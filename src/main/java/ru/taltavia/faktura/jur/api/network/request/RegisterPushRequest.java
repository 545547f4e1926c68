/*
 * Registers this device for push notifications by posting the push token with the bank,
 * organization and instance identifiers to the notification-channel endpoint. It builds on
 * GetPushTokenRequest, which receives the URL and token, and adds the channel description here.
 * parse checks the reply for errors, then lets the parent parse it, and returns null so callers
 * get no data Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class RegisterPushRequest extends GetPushTokenRequest {

    public RegisterPushRequest(String device, String pushToken) {
        super("json/notifications/addPushNotificationChannel", pushToken);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("address", Session.getInstanceId());
        appendParameter("deliveryType", "PUSH");
        appendParameter("deviceName", device);
        // The same device string fills both deviceName and name.
        appendParameter("name", device);
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("pushType", "ASYMMETRIC");
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // The parent's parse still runs for its own handling, but whatever it returns is
        // discarded.
        super.parse(response);
        return null;
    }

    public static final Parcelable.Creator<RegisterPushRequest> CREATOR = new Parcelable.Creator() {
        public RegisterPushRequest createFromParcel(Parcel in) {
            return new RegisterPushRequest(in);
        }

        public RegisterPushRequest[] newArray(int size) {
            return new RegisterPushRequest[size];
        }
    };

    /**
     * Private, so a Parcel can only be turned into this request through CREATOR.
     */
    private RegisterPushRequest(final Parcel parcel) {
        super(parcel);
    }

}
