/*
 * Fetches loan products for the current organisation and bank and returns them as FreeDocType
 * items under the endpoint-path key. Parsing mirrors GetDepositsFreeDocIdRequest: the reply is an
 * object, and its freeDocProducts array is mapped. Only the path differs.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public class GetLoansFreeDocIdRequest extends Request {

	/**
	 * Type token for ArrayList<FreeDocType>, so the element type is kept despite erasure.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() {
	}.getType();

	public GetLoansFreeDocIdRequest() {
		super("json/loan/getProductList", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		// The reply must be a JSON object, or getAsJsonObject throws IllegalStateException. A
		// missing freeDocProducts field gives a null list rather than an error.
		JsonObject jsonObject = json.getAsJsonObject();
		ArrayList<FreeDocType> docTypes = new Gson().fromJson(jsonObject.get("freeDocProducts"), LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/loan/getProductList", docTypes);
		return result;
	}

	public static final Parcelable.Creator<GetLoansFreeDocIdRequest> CREATOR = new Parcelable.Creator<GetLoansFreeDocIdRequest>() {
		@Override
		public GetLoansFreeDocIdRequest createFromParcel(Parcel in) {
			return new GetLoansFreeDocIdRequest(in);
		}

		@Override
		public GetLoansFreeDocIdRequest[] newArray(int size) {
			return new GetLoansFreeDocIdRequest[size];
		}
	};

	/**
	 * There are no subclass fields, so only the base state is read.
	 */
	public GetLoansFreeDocIdRequest(Parcel in) {
		super(in);
	}
}
