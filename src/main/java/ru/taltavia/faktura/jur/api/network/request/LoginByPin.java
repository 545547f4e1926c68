/*
 * Logs in with the saved login and a PIN, reusing LoginRequest's reply parser and adding the PIN
 * to its result; preprocess attaches app info before the request is sent.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class LoginByPin extends Request {

	public static final Parcelable.Creator<LoginByPin> CREATOR = new Parcelable.Creator<LoginByPin>() {
		@Override
		public LoginByPin createFromParcel(Parcel in) {
			return new LoginByPin(in);
		}

		@Override
		public LoginByPin[] newArray(int size) {
			return new LoginByPin[size];
		}
	};

	/**
	 * Создаем запрос для входа в приложение.
	 *
	 * @param password Пин-код для входа.
	 */
	public LoginByPin(String password) {
		super("json/loginByPin", NetworkConnection.Method.POST);
		// Only the PIN comes from the caller; whatever getSavedLogin returns, even null, is sent
		// as the login.
		appendParameter("login", LoginFragment.getSavedLogin());
		appendParameter("pin", password);
		addActions(1);
	}

	@Override
	public Bundle parse(String reply) throws JSONException, CustomRequestException {
		Bundle parseResult = LoginRequest.parseLoginResponse(reply);
		// The PIN is echoed under the request's path key, so whoever receives the Bundle can see
		// which PIN was sent.
		parseResult.putString("json/loginByPin", getParameterValue("pin"));
		return parseResult;
	}

	@Override
	public Bundle preprocess() throws DataException {
		// Same preprocessing as LoginRequest: app info is added to the parameters at send time,
		// not at construction.
		AppUtils.addAppInfo(this);
		addActions(0);
		return null;
	}

	public LoginByPin(Parcel in) {
		super(in);
	}
}
