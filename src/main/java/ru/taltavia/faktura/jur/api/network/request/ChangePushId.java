/*
 * Moves the server from the stored push registration id to a fresh one. preprocess returns an
 * empty Bundle in two cases: no id is stored under regular_reg_id, or FcmRegisterHelper.register()
 * returns the stored id. Otherwise it appends newPushId and oldPushId, adds action 0 and returns
 * null. After the reply passes ErrorHandler, parse saves newPushId as the stored id, so the next
 * run compares against the new value.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Запрос на переход на новый PushId
 *
 */
public class ChangePushId extends Request {

	public static final Parcelable.Creator<ChangePushId> CREATOR = new Parcelable.Creator<ChangePushId>() {
		public ChangePushId createFromParcel(Parcel in) {
			return new ChangePushId(in);
		}

		public ChangePushId[] newArray(int size) {
			return new ChangePushId[size];
		}
	};

	public ChangePushId() {
		super("json/push/change", NetworkConnection.Method.POST);
		appendParameter("instanceId", Session.getInstanceId());
		appendParameter("pushType", "ASYMMETRIC");
		// Action 1 is added for every instance. Action 0 is added only when the id changes.
		addActions(1);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(response);
		// Reads back the value appended in preprocess, which exists only when the changing branch
		// ran.
		String newId = getParameterValue("newPushId");
		SharedPreferences.Editor keysEditor = FakturaApp.getKeysPrefs().edit();
		// apply() commits to the keys preferences asynchronously.
		keysEditor.putString("regular_reg_id", newId).apply();
		return null;
	}

	@Nullable
	@Override
	public Bundle preprocess() throws ConnectionException {
		final String preId = FakturaApp.getKeysPrefs()
				.getString("regular_reg_id", null);
		// An empty or missing stored id returns before register() is called.
		if (TextUtils.isEmpty(preId)) {
			return new Bundle();
		}
		String newId = FcmRegisterHelper.register();
		// preId is non-empty at this point, so equals is safe to call. A null newId counts as
		// different and is appended.
		if (!preId.equals(newId)) {
			appendParameter("newPushId", newId);
			appendParameter("oldPushId", preId);
			addActions(0);
		} else {
			return new Bundle();
		}
		return null;
	}

	/**
	 * Private and used only by CREATOR.
	 */
	private ChangePushId(Parcel in) {
		super(in);
	}
}
