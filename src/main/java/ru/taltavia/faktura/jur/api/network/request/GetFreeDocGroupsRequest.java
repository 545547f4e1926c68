/*
 * Fetches free-document groups from the creatableTypes endpoint for the current organisation and
 * bank, and maps the reply array straight into FreeDocGroup objects. The list is stored in a
 * Bundle under a key equal to the endpoint path, the same convention the other requests here
 * follow.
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
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocGroupsRequest extends Request {
	/**
	 * Type token for ArrayList<FreeDocGroup>, so Gson creates FreeDocGroup elements rather than
	 * generic maps.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocGroup>>() {
	}.getType();

	public GetFreeDocGroupsRequest() {
		super("json/freedocuments/groups/creatableTypes", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		Gson gson = new Gson();
		// The variable is called filters but holds FreeDocGroup items. An empty reply array gives
		// an empty list, and a null element gives null.
		ArrayList<FreeDocGroup> filters = gson.fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/freedocuments/groups/creatableTypes", filters);

		return result;
	}

	public static final Parcelable.Creator<GetFreeDocGroupsRequest> CREATOR = new Parcelable.Creator<GetFreeDocGroupsRequest>() {
		@Override
		public GetFreeDocGroupsRequest createFromParcel(Parcel in) {
			return new GetFreeDocGroupsRequest(in);
		}

		@Override
		public GetFreeDocGroupsRequest[] newArray(int size) {
			return new GetFreeDocGroupsRequest[size];
		}
	};

	public GetFreeDocGroupsRequest(Parcel in) {
		super(in);
	}
}
