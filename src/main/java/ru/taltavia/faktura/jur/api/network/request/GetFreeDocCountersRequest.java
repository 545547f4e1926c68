/*
 * Fetches free-document counters for the current organisation and bank and returns them as a list
 * of FreeDocCounter under the endpoint-path key. Unlike the product-list requests, parse maps the
 * reply itself as a JSON array rather than a field of an object. The reply must therefore be an
 * array, or null, for the mapping to succeed.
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
import ru.taltavia.faktura.jur.model.FreeDocCounter;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocCountersRequest extends Request {
	/**
	 * Type token for ArrayList<FreeDocCounter>, kept as a constant so each parse reuses it. It
	 * keeps the element type that erasure would otherwise drop.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocCounter>>() {
	}.getType();

	public GetFreeDocCountersRequest() {
		super("json/freedocuments/counters", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		Gson gson = new Gson();
		ArrayList<FreeDocCounter> counters = gson.fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/freedocuments/counters", counters);
		return result;
	}

	public static final Parcelable.Creator<GetFreeDocCountersRequest> CREATOR = new Parcelable.Creator<GetFreeDocCountersRequest>() {
		@Override
		public GetFreeDocCountersRequest createFromParcel(Parcel in) {
			return new GetFreeDocCountersRequest(in);
		}

		@Override
		public GetFreeDocCountersRequest[] newArray(int size) {
			return new GetFreeDocCountersRequest[size];
		}
	};

	/**
	 * Only the base Request state is read back, because this class adds no fields of its own.
	 */
	public GetFreeDocCountersRequest(Parcel in) {
		super(in);
	}
}
