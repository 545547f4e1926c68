/*
 * Builds a POST to json/notifications/updateNotificationChannel from a NotificationChannel and the
 * current bank and organization ids. It turns the reply into an empty Bundle once ErrorHandler has
 * checked it. The Parcel constructor and CREATOR rebuild the request from a Parcel, leaving all
 * restored state to the Request superclass.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.NotificationChannel;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Disconnects a push channel from the current organization: the channel is sent back
 * with its id, address and delivery type for the current bank and organization.
 */
public class UpdateChannelRequest extends Request {

    /**
     * All five parameters are read here, so the bank and organization ids are the ones current
     * when the request is built, not when it is sent.
     */
    public UpdateChannelRequest(NotificationChannel channel) {
        super("json/notifications/updateNotificationChannel", NetworkConnection.Method.POST);
        appendParameter("id", channel.id);
        appendParameter("address", channel.address);
        appendParameter("deliveryType", channel.notificationDeliveryType);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
    }

    /**
     * Success carries no data: an empty bundle.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // Any exception from processErrors leaves parse before the bundle is made, so a bundle
        // comes back only when the check passes.
        ErrorHandler.processErrors(response);
        return new Bundle();
    }

    /**
     * Restores a request from a Parcel; this class adds no fields, so super(in) restores
     * everything.
     */
    public UpdateChannelRequest(Parcel in) {
        super(in);
    }

    /**
     * Parcelable needs CREATOR to rebuild the request through the Parcel constructor.
     */
    public static final Parcelable.Creator<UpdateChannelRequest> CREATOR = new Parcelable.Creator<UpdateChannelRequest>() {
        @Override
        public UpdateChannelRequest createFromParcel(Parcel in) {
            return new UpdateChannelRequest(in);
        }

        @Override
        public UpdateChannelRequest[] newArray(int size) {
            return new UpdateChannelRequest[size];
        }
    };
}
