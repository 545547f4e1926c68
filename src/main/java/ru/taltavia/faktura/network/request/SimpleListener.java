/*
 * Implements a request listener for callers that only want a result. It resolves messages with the
 * application context and reports type 4, so errors are not shown. It ignores progress and writes
 * both kinds of error through LogUtils.w, which only logs in testing mode.
 */
package ru.taltavia.faktura.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.rangepicker.LogUtils;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Listener that only wants the result: onSuccess gets the value stored under
 * "saved_bundle_data". Errors are logged and not shown.
 */
public abstract class SimpleListener implements RequestListener {

	public abstract void onSuccess(Object result);

	@Override
	public Context getContext() {
		return CoreApp.getAppContext();
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void onProgress(double progress) {
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		LogUtils.w("SimpleListener", request.url + ": " + message);
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		LogUtils.w("SimpleListener", request.url + ": " + e.errorCode + " " + e.getMessage());
	}

	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		// Bundle.get returns null for a missing key, so onSuccess may receive null.
		onSuccess(bundle.get("saved_bundle_data"));
	}
}
