/*
 * Sends a card statement form to json/card/sendStatement as a JSON body. The body holds the
 * current bank, organisation and user ids, plus a corpCardStatement object built from the form
 * fields. The reply is only passed through ErrorHandler, and success yields an empty Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class CardStatementSendRequest extends JsonRequest {

	public static final Parcelable.Creator<CardStatementSendRequest> CREATOR
			= new Parcelable.Creator<CardStatementSendRequest>() {
		public CardStatementSendRequest createFromParcel(Parcel in) {
			return new CardStatementSendRequest(in);
		}

		public CardStatementSendRequest[] newArray(int size) {
			return new CardStatementSendRequest[size];
		}
	};

	public CardStatementSendRequest(FormLayout layout) {
		super("json/card/sendStatement");
		requestObject = new JsonObject();
		requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
		requestObject.addProperty("curOrgId", BanksHelper.getCurrentOrgId());
		requestObject.addProperty("userId", BanksHelper.getUserId());
		// A null layout sends only the three ids, with no corpCardStatement member.
		if (layout != null) {
			JsonObject status = new JsonObject();
			for (FieldToServer field : layout.getFields()) {
				// Each field's reqKey becomes a property. A repeated key overwrites the earlier
				// value, because Gson's addProperty replaces an existing member.
				status.addProperty(field.reqKey, field.value);
			}
			requestObject.add("corpCardStatement", status);
		}
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		// The element returned by processErrors is not used, so no data is read from the reply.
		ErrorHandler.processErrors(response);
		return new Bundle();
	}

	/**
	 * The Parcel constructor used by CREATOR.
	 */
	public CardStatementSendRequest(Parcel in) {
		super(in);
	}
}
