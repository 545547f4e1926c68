package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Listener that publishes request errors as ERROR resources into LiveData. Success handling is
 * left to subclasses.
 */
public abstract class ViewModelRequestListener<T> implements RequestListener {

	public MutableLiveData<Resource<T>> liveData;

	public ViewModelRequestListener(MutableLiveData<Resource<T>> liveData) {
		this.liveData = liveData;
	}

	@Override
	public Context getContext() {
		return FakturaApp.getContext();
	}

	@Override
	public void onProgress(double progress) {

	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		AppUtils.logLastNetworkException(request, message);

		Resource.Status status = Resource.Status.ERROR;
		// When the request carries a lastId parameter, the one ERROR resource carries that id: a
		// second postValue would replace the first before it is dispatched.
		String id = request.getParameterValue("lastId");
		HashMap<String, String> params = null;
		if (id != null) {
			params = new HashMap<>(1);
			params.put("lastId", id);
		}
		// postValue is used, so this may be called from a background thread.
		liveData.postValue(new Resource<>(status, null, 0, -1, message, null, params));
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		AppUtils.logLastCustomException(request, e);

		Resource.Status status = Resource.Status.ERROR;
		String id = request.getParameterValue("lastId");
		HashMap<String, String> params = null;
		if (id != null) {
			params = new HashMap<>(1);
			params.put("lastId", id);
		}

		// Unlike the connection error path, this carries the exception itself and uses -2 instead
		// of -1.
		liveData.postValue(new Resource<>(status, null, 0, -2, e.getMessage(), e, params));
	}

	@Override
	public int getType() {
		return 2;
	}
}
