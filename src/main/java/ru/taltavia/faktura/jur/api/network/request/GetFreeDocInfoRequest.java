/*
 * Loads one free document's details by id for the current organisation and bank, and maps the
 * reply into a FreeDocInfo. Parsing uses a Gson instance with a custom deserializer for
 * FreeDocField. Every FreeDocField inside FreeDocInfo therefore goes through that deserializer
 * instead of Gson's reflective mapping.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocField;
import ru.taltavia.faktura.jur.model.FreeDocInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocInfoRequest extends Request {

	public GetFreeDocInfoRequest(long paymentId) {
		super("json/freedocuments/view", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
		// The constructor argument is called paymentId but is sent as documentId.
		appendParameter("documentId", paymentId);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		GsonBuilder builder = new GsonBuilder();
		// The adapter has to be registered before builder.create(), because the built Gson keeps
		// the adapters it had at that point. A new Gson is built on every parse call.
		builder.registerTypeAdapter(FreeDocField.class, new FreeDocField.Deserializer());
		Gson gson = builder.create();
		FreeDocInfo docInfo = gson.fromJson(json, FreeDocInfo.class);

		Bundle result = new Bundle();
		// Stored as a single Parcelable, not a list, under the endpoint path.
		result.putParcelable("json/freedocuments/view", docInfo);
		return result;
	}

	public static final Parcelable.Creator<GetFreeDocInfoRequest> CREATOR = new Parcelable.Creator<GetFreeDocInfoRequest>() {
		@Override
		public GetFreeDocInfoRequest createFromParcel(Parcel in) {
			return new GetFreeDocInfoRequest(in);
		}

		@Override
		public GetFreeDocInfoRequest[] newArray(int size) {
			return new GetFreeDocInfoRequest[size];
		}
	};

	public GetFreeDocInfoRequest(Parcel in) {
		super(in);
	}

}
