/*
 * Sends a POST to json/notifications/deleteNotificationChannel with the channel id under the key
 * id, and reports success with an empty bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Deletes a notification channel.
 */
public class DeleteNotificationChannelRequest extends Request {

    public DeleteNotificationChannelRequest(long channelId) {
        super("json/notifications/deleteNotificationChannel", NetworkConnection.Method.POST);
        // The server key is plain id, not channelId.
        appendParameter("id", channelId);
    }

    /**
     * Success carries no data: an empty bundle.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // Reached only when processErrors returns without throwing.
        return new Bundle();
    }

    public DeleteNotificationChannelRequest(Parcel in) {
        // With no fields of its own, the parcel needs nothing beyond the base state, so
        // writeToParcel is not overridden.
        super(in);
    }

    public static final Parcelable.Creator<DeleteNotificationChannelRequest> CREATOR = new Parcelable.Creator<DeleteNotificationChannelRequest>() {
        @Override
        public DeleteNotificationChannelRequest createFromParcel(Parcel in) {
            return new DeleteNotificationChannelRequest(in);
        }

        @Override
        public DeleteNotificationChannelRequest[] newArray(int size) {
            // newArray gives an array of nulls for the Parcelable framework to fill.
            return new DeleteNotificationChannelRequest[size];
        }
    };
}
