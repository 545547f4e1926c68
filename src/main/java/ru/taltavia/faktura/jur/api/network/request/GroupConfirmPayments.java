/*
 * Sends one POST that confirms several payments at once and sorts the server's per-payment answers
 * into successes and failures. The constructor adds one "docIdList" parameter per payment id.
 * parse walks the "payments" array of the reply and builds the returned Bundle from three things:
 * the failed ids with their messages, a flag telling whether a "verificationCode" parameter is
 * present, and the successful ids.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Запрос, позволяющий подтвердить несколько платежей одновременно.
 */
public class GroupConfirmPayments extends Request {

	public static final Parcelable.Creator<GroupConfirmPayments> CREATOR = new Parcelable.Creator<GroupConfirmPayments>() {
		@Override
		public GroupConfirmPayments createFromParcel(Parcel in) {
			return new GroupConfirmPayments(in);
		}

		@Override
		public GroupConfirmPayments[] newArray(int size) {
			return new GroupConfirmPayments[size];
		}
	};

	/**
	 * Создаем новый запрос.
	 *
	 * @param docIds Платежи, которые нужно подтвердить.
	 */
	public GroupConfirmPayments(List<Payment> docIds) {
		super("json/groupConfirmPayments", NetworkConnection.Method.POST);
		// The same key is repeated once per payment, so an empty list sends no ids and a null list
		// throws.
		for (Payment p : docIds) {
			appendParameter("docIdList", p.id);
		}
	}

	@Override
	public Bundle parse(String reply) throws JSONException, CustomRequestException {
		JsonArray payments = ErrorHandler.processErrors(reply).getAsJsonObject().getAsJsonArray("payments");
		ArrayList<SelectItem> toError = new ArrayList<>();
		List<Long> toSuccess = new ArrayList<>();

		JsonObject item;
		JsonObject resultObject;
		for (int i = 0; i < payments.size(); i++) {
			item = payments.get(i).getAsJsonObject();
			JsonElement jsonElement = item.get("resultObject");
			// Entries without "resultObject" go into neither list, so they are dropped without
			// trace.
			resultObject = jsonElement != null ? jsonElement.getAsJsonObject() : null;
			if (resultObject != null) {
				// A result of 0 marks success. Any other value, e.g. 3, sends the id and its
				// "message" to the error list.
				if (resultObject.get("result").getAsInt() == 0) {
					toSuccess.add(item.get("id").getAsLong());
				} else {
					String message = resultObject.get("message").getAsString();
					toError.add(new SelectItem(item.get("id").getAsString(), message));
				}
			}
		}

		Bundle result = new Bundle();
		result.putParcelableArrayList("json/groupConfirmPayments", toError);
		// True only when a "verificationCode" parameter has been appended to this request, because
		// the constructor never adds one.
		result.putBoolean("is_confirmed_key", getParameterValue("verificationCode") != null);
		// Bundle stores a primitive long[], not a List<Long>, so the ids are unboxed one by one.
		long[] longs = new long[toSuccess.size()];
		for (int i = 0; i < toSuccess.size(); i++) {
			longs[i] = toSuccess.get(i);
		}
		result.putLongArray("saved_bundle_data", longs);
		return result;
	}

	public GroupConfirmPayments(Parcel in) {
		super(in);
	}
}
