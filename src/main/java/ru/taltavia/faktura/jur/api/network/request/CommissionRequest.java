/*
 * Requests a payment commission, either for a new payment described by form fields or for an
 * existing payment by id, each using its own endpoint. Both replies go through ErrorHandler, are
 * mapped by Gson to CommissionInfo, and are stored under the key json/getNewPaymentCommission.
 * That key is used whichever constructor built the request, so readers look up only that one key.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.CommissionInfo;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class CommissionRequest extends Request {

	public static final Parcelable.Creator<CommissionRequest> CREATOR = new Parcelable.Creator<CommissionRequest>() {
		public CommissionRequest createFromParcel(Parcel in) {
			return new CommissionRequest(in);
		}

		public CommissionRequest[] newArray(int size) {
			return new CommissionRequest[size];
		}
	};

	/**
	 * layout must be non-null. Each field is sent as a separate parameter under its reqKey.
	 */
	public CommissionRequest(FormLayout layout) {
		super("json/getNewPaymentCommission", NetworkConnection.Method.POST);
		for (FieldToServer field : layout.getFields()) {
			appendParameter(field.reqKey, field.value);
		}
	}

	public CommissionRequest(Long id) {
		super("json/getExistingPaymentCommission", NetworkConnection.Method.POST);
		appendParameter("paymentId", id);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement element = ErrorHandler.processErrors(response);
		// Gson maps the element returned by processErrors. JSON members that are absent leave the
		// matching CommissionInfo fields at their defaults.
		CommissionInfo commissionInfo = new Gson().fromJson(element, CommissionInfo.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("json/getNewPaymentCommission", commissionInfo);
		return bundle;
	}

	/**
	 * The Parcel constructor used by CREATOR.
	 */
	public CommissionRequest(Parcel in) {
		super(in);
	}
}
