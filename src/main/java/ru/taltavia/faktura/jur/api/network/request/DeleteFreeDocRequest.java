/*
 * Sends a POST to json/freedocuments/delete for one document of the current organization and bank.
 * On success it returns a bundle naming the DELETE action.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Deletes a free document.
 */
public class DeleteFreeDocRequest extends Request {

    public DeleteFreeDocRequest(long documentId) {
        super("json/freedocuments/delete", NetworkConnection.Method.POST);
        // The organization id goes under the key clientId here, while
        // CreateServicePackageStatementRequest sends it as orgId.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("documentId", documentId);
    }

    /**
     * The listener reads the finished action back by name.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        // Always DELETE, since this request has no action field to carry.
        result.putString("saved_bundle_data", Action.DELETE.name());
        return result;
    }

    public DeleteFreeDocRequest(Parcel in) {
        // Nothing is read after the base state, because the class keeps no fields of its own.
        super(in);
    }

    public static final Parcelable.Creator<DeleteFreeDocRequest> CREATOR = new Parcelable.Creator<DeleteFreeDocRequest>() {
        @Override
        public DeleteFreeDocRequest createFromParcel(Parcel in) {
            return new DeleteFreeDocRequest(in);
        }

        @Override
        public DeleteFreeDocRequest[] newArray(int size) {
            return new DeleteFreeDocRequest[size];
        }
    };
}
