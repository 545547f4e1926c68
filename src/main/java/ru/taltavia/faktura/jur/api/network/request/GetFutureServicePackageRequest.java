/*
 * Requests the future service packages for one account or for several, and parses them out of the
 * accountServicePackages field of the reply. Both constructors target the same endpoint and differ
 * only in how many accountId parameters they append. No clientId or bankId is sent. The Parcel
 * constructor restores only base Request state.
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
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFutureServicePackageRequest extends Request {
	/**
	 * Type token for ArrayList<AccountServicePackage>, so Gson builds typed elements rather than
	 * maps.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<AccountServicePackage>>() {}.getType();

	public GetFutureServicePackageRequest(long fromAccountId) {
		super("json/servicePackage/accountProducts/getFuture", NetworkConnection.Method.POST);
		appendParameter("accountId", fromAccountId);
	}

	/**
	 * Calls appendParameter once per account with the same key, using each account's persistentId.
	 * For example, three accounts give three accountId appends and an empty list gives none. A
	 * null list throws NullPointerException in the for-each.
	 */
	public GetFutureServicePackageRequest(ArrayList<Account> accountList) {
		super("json/servicePackage/accountProducts/getFuture", NetworkConnection.Method.POST);
		for (Account account : accountList) {
			appendParameter("accountId", account.persistentId);
		}
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

		Gson gson = new Gson();
		// getAsJsonObject throws IllegalStateException if the processed reply is not a JSON
		// object. A missing accountServicePackages field makes the list null.
		JsonObject jSPackage = json.getAsJsonObject();
		ArrayList<AccountServicePackage> futureServicePackages = gson.fromJson(jSPackage.get("accountServicePackages"), LIST_TYPE);

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/servicePackage/accountProducts/getFuture", futureServicePackages);

		return result;
	}

	public static final Parcelable.Creator<GetFutureServicePackageRequest> CREATOR = new Parcelable.Creator<GetFutureServicePackageRequest>() {
		@Override
		public GetFutureServicePackageRequest createFromParcel(Parcel in) {
			return new GetFutureServicePackageRequest(in);
		}

		@Override
		public GetFutureServicePackageRequest[] newArray(int size) {
			return new GetFutureServicePackageRequest[size];
		}
	};

	public GetFutureServicePackageRequest(Parcel in) {
		super(in);
	}
}
