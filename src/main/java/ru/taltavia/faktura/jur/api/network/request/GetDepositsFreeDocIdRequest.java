/*
 * Builds a POST request to the deposit product-list endpoint for the current organisation and
 * bank, and turns the reply into a list of FreeDocType. The constructor reads the org and bank ids
 * from BanksHelper when the request is created. parse takes the freeDocProducts array out of the
 * reply object and stores it in a Bundle keyed by the endpoint path. The Parcel constructor and
 * CREATOR rebuild the request from a Parcel with only base Request state, since this class adds no
 * fields.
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

public class GetDepositsFreeDocIdRequest extends Request {

	/**
	 * Captures the full generic type ArrayList<FreeDocType> so Gson builds FreeDocType elements.
	 * Passing ArrayList.class would lose the element type to erasure.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() {
	}.getType();

	public GetDepositsFreeDocIdRequest() {
		super("json/deposit/getProductList", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		JsonObject jsonObject = json.getAsJsonObject();
		ArrayList<FreeDocType> docTypes = new Gson().fromJson(jsonObject.get("freeDocProducts"), LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/deposit/getProductList", docTypes);
		return result;
	}

	public static final Parcelable.Creator<GetDepositsFreeDocIdRequest> CREATOR = new Parcelable.Creator<GetDepositsFreeDocIdRequest>() {
		@Override
		public GetDepositsFreeDocIdRequest createFromParcel(Parcel in) {
			return new GetDepositsFreeDocIdRequest(in);
		}

		@Override
		public GetDepositsFreeDocIdRequest[] newArray(int size) {
			return new GetDepositsFreeDocIdRequest[size];
		}
	};

	public GetDepositsFreeDocIdRequest(Parcel in) {
		super(in);
	}
}
