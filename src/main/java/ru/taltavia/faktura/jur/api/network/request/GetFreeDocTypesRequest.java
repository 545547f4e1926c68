/*
 * Lists the free-document types in a partition for the current organisation and bank. parse maps
 * the reply array into FreeDocType objects stored under the endpoint-path key.
 * GetDepositsFreeDocIdRequest and GetLoansFreeDocIdRequest produce the same element type, but they
 * read it from the freeDocProducts field of an object.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocTypesRequest extends Request {
	/**
	 * Type token for ArrayList<FreeDocType>, so the generic element type survives erasure when
	 * Gson maps the array.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() { }.getType();

	public GetFreeDocTypesRequest(String partitionId) {
		super("json/freedocuments/partition/types", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
		// The caller's partitionId is sent under the name partitionCode.
		appendParameter("partitionCode", partitionId);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		Gson gson = new Gson();
		// The reply must be a JSON array at top level, because unlike the product-list requests no
		// field is unwrapped first.
		ArrayList<FreeDocType> types = gson.fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/freedocuments/partition/types", types);

		return result;
	}

	public static final Parcelable.Creator<GetFreeDocTypesRequest> CREATOR = new Parcelable.Creator<GetFreeDocTypesRequest>() {
		@Override
		public GetFreeDocTypesRequest createFromParcel(Parcel in) {
			return new GetFreeDocTypesRequest(in);
		}

		@Override
		public GetFreeDocTypesRequest[] newArray(int size) {
			return new GetFreeDocTypesRequest[size];
		}
	};

	public GetFreeDocTypesRequest(Parcel in) {
		super(in);
	}
}
