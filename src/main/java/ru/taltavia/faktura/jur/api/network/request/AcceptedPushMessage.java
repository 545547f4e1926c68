/*
 * Builds a POST to json/push/messageReceived that carries this installation's instanceId and the
 * received push messageId. No response parsing is overridden here.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class AcceptedPushMessage extends Request {

	public static final Parcelable.Creator<AcceptedPushMessage> CREATOR = new Parcelable.Creator<AcceptedPushMessage>() {
		public AcceptedPushMessage createFromParcel(Parcel in) {
			return new AcceptedPushMessage(in);
		}

		public AcceptedPushMessage[] newArray(int size) {
			return new AcceptedPushMessage[size];
		}
	};

	public AcceptedPushMessage(String messageId) {
		super("json/push/messageReceived", NetworkConnection.Method.POST);
		// The returned instance is discarded. The id sent comes from the static
		// Session.getInstanceId().
		Session.getInstance();
		appendParameter("instanceId", Session.getInstanceId());
		appendParameter("messageId", messageId);
	}

	/**
	 * Used by CREATOR to rebuild the request from Request's parcelled state.
	 */
	private AcceptedPushMessage(Parcel in) {
		super(in);
	}
}
