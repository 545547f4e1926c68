/*
 * Posts this installation's instanceId to json/deletePin. The reply is only checked by
 * ErrorHandler, and parse returns null instead of a Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Запрос на удаление пин-кода
 *
 */
public class DeletePin extends Request {

	public static final Parcelable.Creator<DeletePin> CREATOR = new Parcelable.Creator<DeletePin>() {
		public DeletePin createFromParcel(Parcel in) {
			return new DeletePin(in);
		}

		public DeletePin[] newArray(int size) {
			return new DeletePin[size];
		}
	};

	public DeletePin() {
		super("json/deletePin", NetworkConnection.Method.POST);
		// The instance id is read when the request is constructed, not when it is sent.
		appendParameter("instanceId", Session.getInstanceId());
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(response);
		// Unlike the requests that return an empty Bundle, a successful parse here yields null.
		return null;
	}

	public DeletePin(Parcel in) {
		super(in);
	}
}
