/*
 * Asks for a sent payment to be revoked with a POST to json/revokePayment, sending the payment id
 * and the reason text. Apart from ErrorHandler.processErrors, the answer body is ignored. parse
 * reports success by storing the name of Action.REVOKE under "saved_bundle_data".
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Asks the bank to revoke a sent payment, with the reason the user gave.
 */
public class RevokePayment extends Request {

    public RevokePayment(long paymentId, String reason) {
        super("json/revokePayment", NetworkConnection.Method.POST);
        appendParameter("paymentId", paymentId);
        appendParameter("reason", reason);
    }

    /**
     * The listener reads the finished action back by name.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // Any exception from processErrors leaves parse before the success marker is stored.
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // name() gives the enum constant's exact name, so Action.valueOf on the stored string
        // returns REVOKE again.
        result.putString("saved_bundle_data", Action.REVOKE.name());
        return result;
    }

    public RevokePayment(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RevokePayment> CREATOR = new Parcelable.Creator<RevokePayment>() {
        @Override
        public RevokePayment createFromParcel(Parcel in) {
            return new RevokePayment(in);
        }

        @Override
        public RevokePayment[] newArray(int size) {
            return new RevokePayment[size];
        }
    };
}
