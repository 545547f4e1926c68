/*
 * Posts the email address, bank id and reject flag to json/proxy/changeNotificationEmail. It adds
 * one orgIdList parameter for each organisation in the bank's email-poll settings. The reply is
 * only checked by ErrorHandler, and success yields an empty Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ChangeNotification extends Request {

	public static final Parcelable.Creator<ChangeNotification> CREATOR = new Parcelable.Creator<ChangeNotification>() {
		public ChangeNotification createFromParcel(Parcel in) {
			return new ChangeNotification(in);
		}

		public ChangeNotification[] newArray(int size) {
			return new ChangeNotification[size];
		}
	};

	/**
	 * bank, bank.settings, bankEmailPoll and organizations must all be non-null.
	 */
	public ChangeNotification(String address, boolean isReject, Bank bank) {
		super("json/proxy/changeNotificationEmail", NetworkConnection.Method.POST);
		appendParameter("email", address);
		appendParameter("bankId", bank.id);
		appendParameter("reject", isReject);
		// Makes one appendParameter call per id, all under the same orgIdList key. An empty list
		// sends no orgIdList at all.
		for (Long id : bank.settings.bankEmailPoll.organizations) {
			appendParameter("orgIdList", id);
		}
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(response);
		return new Bundle();
	}

	/**
	 * The Parcel constructor used by CREATOR.
	 */
	public ChangeNotification(Parcel in) {
		super(in);
	}
}
