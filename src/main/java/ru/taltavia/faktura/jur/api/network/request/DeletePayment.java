/*
 * Sends a POST to json/deletePayment with the payment id. On success it returns a bundle naming
 * the DELETE action under saved_bundle_data, the same key and value DeleteFreeDocRequest uses.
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
 * Deletes a payment.
 */
public class DeletePayment extends Request {

    public DeletePayment(long paymentId) {
        super("json/deletePayment", NetworkConnection.Method.POST);
        appendParameter("paymentId", paymentId);
    }

    /**
     * The listener reads the finished action back by name.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Fixed to DELETE because the class keeps no action, unlike ConfirmPayment, whose result
        // name follows its constructor argument.
        result.putString("saved_bundle_data", Action.DELETE.name());
        return result;
    }

    public DeletePayment(Parcel in) {
        // Nothing follows the base state in the parcel, as the class has no fields of its own.
        super(in);
    }

    public static final Parcelable.Creator<DeletePayment> CREATOR = new Parcelable.Creator<DeletePayment>() {
        @Override
        public DeletePayment createFromParcel(Parcel in) {
            return new DeletePayment(in);
        }

        @Override
        public DeletePayment[] newArray(int size) {
            return new DeletePayment[size];
        }
    };
}
