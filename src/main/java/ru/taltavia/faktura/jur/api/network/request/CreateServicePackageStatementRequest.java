/*
 * Sends a POST to json/servicePackage/statements/create for an account and the chosen package,
 * together with the current organization and bank, and reports success with an empty bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Requests a change of the service package of an account.
 */
public class CreateServicePackageStatementRequest extends Request {

    public CreateServicePackageStatementRequest(long accountId, long servicePackageId) {
        super("json/servicePackage/statements/create", NetworkConnection.Method.POST);
        // The organization and bank ids are taken from BanksHelper when the request is built, not
        // when it is sent.
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("accountId", accountId);
        appendParameter("servicePackageId", servicePackageId);
    }

    /**
     * Success carries no data: an empty bundle.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // Reached only when processErrors returned without throwing; the empty bundle is the whole
        // result.
        return new Bundle();
    }

    /**
     * With no fields of its own, nothing follows the base state in the parcel, so writeToParcel is
     * not overridden.
     */
    public CreateServicePackageStatementRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateServicePackageStatementRequest> CREATOR = new Parcelable.Creator<CreateServicePackageStatementRequest>() {
        @Override
        public CreateServicePackageStatementRequest createFromParcel(Parcel in) {
            return new CreateServicePackageStatementRequest(in);
        }

        @Override
        public CreateServicePackageStatementRequest[] newArray(int size) {
            return new CreateServicePackageStatementRequest[size];
        }
    };
}
