/*
 * Fetches marketplace sections, optionally scoped to the current bank. parse reads the sectionList
 * field of the reply into MarketSection objects stored under the endpoint-path key. Unlike the
 * other requests here, it reads the bank object's id instead of calling getCurrentBankId, and it
 * sends no clientId.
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
import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetMarketRequest extends Request {

	public static final Type LIST_TYPE = new TypeToken<ArrayList<MarketSection>>() {
	}.getType();

	public GetMarketRequest() {
		super("json/bank/marketplace/get", NetworkConnection.Method.POST);
		// bankId is appended only when a current bank exists; with no bank, this constructor adds
		// no parameters. getCurrentBank is called twice, so both calls must return the same bank.
		if (BanksHelper.getCurrentBank() != null)
			appendParameter("bankId", BanksHelper.getCurrentBank().id);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		Gson gson = new Gson();
		JsonObject jSections = json.getAsJsonObject();
		// A reply object without sectionList yields a null list in the Bundle.
		ArrayList<MarketSection> sections = gson.fromJson(jSections.get("sectionList"), LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/bank/marketplace/get", sections);

		return result;
	}

	public static final Parcelable.Creator<GetMarketRequest> CREATOR = new Parcelable.Creator<GetMarketRequest>() {
		@Override
		public GetMarketRequest createFromParcel(Parcel in) {
			return new GetMarketRequest(in);
		}

		@Override
		public GetMarketRequest[] newArray(int size) {
			return new GetMarketRequest[size];
		}
	};

	public GetMarketRequest(Parcel in) {
		super(in);
	}
}
