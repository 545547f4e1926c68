/*
 * Posts the old password, the new password and its repeat to json/changePassword. The reply is
 * parsed by LoginRequest.parseLoginResponse, so the result bundle has the same shape as a login
 * result.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ChangePasswordRequest extends Request {

	public static final Parcelable.Creator<ChangePasswordRequest> CREATOR = new Parcelable.Creator<ChangePasswordRequest>() {
		public ChangePasswordRequest createFromParcel(Parcel in) {
			return new ChangePasswordRequest(in);
		}

		public ChangePasswordRequest[] newArray(int size) {
			return new ChangePasswordRequest[size];
		}
	};

	/**
	 * data must hold at least three entries in the order old, new, repeat. A shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ChangePasswordRequest(String[] data) {
		super("json/changePassword", NetworkConnection.Method.POST);
		appendParameter("oldPassword", data[0]);
		appendParameter("newPassword", data[1]);
		appendParameter("newPassword2", data[2]);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		return LoginRequest.parseLoginResponse(response);
	}

	/**
	 * The Parcel constructor used by CREATOR.
	 */
	public ChangePasswordRequest(Parcel in) {
		super(in);
	}
}
