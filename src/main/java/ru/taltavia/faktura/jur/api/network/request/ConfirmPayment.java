/*
 * Builds a POST to json/confirmPayment with the payment id and the action's name, and turns a
 * successful answer into a bundle holding that name. The action is also kept in the object and
 * written after the base state when the request is parcelled. A restored request therefore still
 * knows which action to report.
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
 * Signs or sends an existing payment; a result 1 answer asks for an OTP first.
 */
public class ConfirmPayment extends Request {

    public Action action;

    /**
     * The action must not be null, because its name is read here for the parameter.
     */
    public ConfirmPayment(long paymentId, Action action) {
        super("json/confirmPayment", NetworkConnection.Method.POST);
        appendParameter("paymentId", paymentId);
        appendParameter("action", action.name());
        this.action = action;
    }

    /**
     * The listener reads the finished action back by name.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // Any exception from the error check leaves parse before a result bundle exists.
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        result.putString("saved_bundle_data", action.name());
        return result;
    }

    /**
     * The action follows the base state, as the Parcel constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action.name());
    }

    public ConfirmPayment(Parcel in) {
        super(in);
        // Must read exactly what writeToParcel wrote last, after the base constructor has read its
        // own part.
        action = Action.getActionByName(in.readString());
    }

    public static final Parcelable.Creator<ConfirmPayment> CREATOR = new Parcelable.Creator<ConfirmPayment>() {
        @Override
        public ConfirmPayment createFromParcel(Parcel in) {
            return new ConfirmPayment(in);
        }

        @Override
        public ConfirmPayment[] newArray(int size) {
            return new ConfirmPayment[size];
        }
    };
}
