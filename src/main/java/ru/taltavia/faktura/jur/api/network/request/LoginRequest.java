/*
 * Logs in with login and password and turns the reply into a LoginInfo stored in a Bundle.
 * parseLoginResponse is static so that LoginByPin parses its reply the same way. It passes the
 * "session" element to Session.parse, then maps user, organizations, banks and application
 * settings with Gson. After that it strips null entries from nested lists and drops organizations
 * left with no banks.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.AppSettings;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class LoginRequest extends Request {

	public static final Parcelable.Creator<LoginRequest> CREATOR = new Parcelable.Creator<LoginRequest>() {
		@Override
		public LoginRequest createFromParcel(Parcel in) {
			return new LoginRequest(in);
		}

		@Override
		public LoginRequest[] newArray(int size) {
			return new LoginRequest[size];
		}
	};

	/**
	 * Создаем запрос для входа в приложение.
	 *
	 * @param login           Логин для входа.
	 * @param password        Пароль пользователя.
	 * @param forceRemovePush Передавать ли на сервер признак deletePushForInstance.
	 */
	public LoginRequest(String login, String password, boolean forceRemovePush) {
		super("json/login", NetworkConnection.Method.POST);
		appendParameter("login", login);
		appendParameter("password", password);
		addActions(1);
		// The flag is sent only when true; false leaves the parameter out rather than sending
		// false.
		if (forceRemovePush) {
			appendParameter("deletePushForInstance", true);
		}
	}

	public static Bundle parseLoginResponse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);
		// Session.parse gets null when the reply is not a JSON object. getAsJsonObject on the next
		// lines then throws for such a reply, after Session.parse has already run.
		Session.parse(json instanceof JsonObject ? ((JsonObject) json).get("session") : null);
		Bundle parseResult = new Bundle();
		JsonObject jsonObject = json.getAsJsonObject();
		LoginInfo loginInfo = new LoginInfo();

		Gson builder = new Gson();
		loginInfo.user = builder.fromJson(jsonObject.get("user"), User.class);
		// A missing key gives a null list, which the null checks below accept.
		loginInfo.organizations = builder.fromJson(jsonObject.get("organizations"), LoginInfo.ORG_LIST_TYPE);
		loginInfo.banks = builder.fromJson(jsonObject.get("banks"), LoginInfo.BANK_LIST_TYPE);
		loginInfo.appSettings = builder.fromJson(jsonObject.get("mobileApplicationSettings"), AppSettings.class);

		// Убираем пустые ссылки на банки и организации, у которых не осталось банков
		if (loginInfo.organizations != null) {
			// Walks backwards so removing index i does not shift the indices still to be visited.
			for (int i = loginInfo.organizations.size() - 1; i >= 0; i--) {
				Organization org = loginInfo.organizations.get(i);
				if (org.banks != null && !org.banks.isEmpty()) {
					// remove(Object) deletes one occurrence per call and returns true while one
					// existed. For [A, null, B, null], two calls remove both nulls and the third
					// returns false.
					while (org.banks.remove(null)) {
						// удаляем все null
					}
				}
				// An organization whose bank list was null, empty or made only of nulls is
				// removed.
				if (org.banks == null || org.banks.isEmpty()) {
					loginInfo.organizations.remove(i);
				}
			}
		}
		if (loginInfo.banks != null) {
			// Banks themselves are kept even when their contacts or KPP lists end up empty; only
			// null entries are removed.
			for (Bank bank : loginInfo.banks) {
				if (bank.contacts != null && !bank.contacts.isEmpty()) {
					while (bank.contacts.remove(null)) {
						// удаляем все null
					}
				}
				if (bank.kppList != null && !bank.kppList.isEmpty()) {
					while (bank.kppList.remove(null)) {
						// удаляем все null
					}
				}
			}
		}

		parseResult.putParcelable("saved_bundle_data", loginInfo);

		return parseResult;
	}

	@Override
	public Bundle parse(String reply) throws JSONException, CustomRequestException {
		return parseLoginResponse(reply);
	}

	@Override
	public Bundle preprocess() throws DataException {
		AppUtils.addAppInfo(this);
		addActions(0);
		return null;
	}

	public LoginRequest(Parcel in) {
		super(in);
	}
}
