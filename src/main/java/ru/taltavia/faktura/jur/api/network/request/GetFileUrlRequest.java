/*
 * Asks the attachments getUrl endpoint about one attachment, sending its id as documentId, and
 * maps the whole reply to a FileInfo stored under the endpoint path. It sends no clientId or
 * bankId, only the id.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.FileInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFileUrlRequest extends Request {

	public GetFileUrlRequest(long attachmentId) {
		super("json/attachments/getUrl", NetworkConnection.Method.POST);
		appendParameter("documentId", attachmentId);
	}

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);
		Gson gson = new Gson();
		// The whole processed reply is mapped rather than a named child field. A null element from
		// processErrors gives a null FileInfo in the Bundle.
		FileInfo files = gson.fromJson(json, FileInfo.class);
		Bundle result = new Bundle();
		result.putParcelable("json/attachments/getUrl", files);
		return result;
	}

	public static final Parcelable.Creator<GetFileUrlRequest> CREATOR =
			new Parcelable.Creator<GetFileUrlRequest>() {
				@Override
				public GetFileUrlRequest createFromParcel(Parcel in) {
					return new GetFileUrlRequest(in);
				}

				@Override
				public GetFileUrlRequest[] newArray(int size) {
					return new GetFileUrlRequest[size];
				}
			};

	public GetFileUrlRequest(Parcel in) {
		super(in);
	}
}
