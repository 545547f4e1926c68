package ru.taltavia.faktura.network.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Receives the outcome of a request run by the request manager.
 */
public interface RequestListener {

	/**
	 * Context used to resolve resource error messages.
	 */
	Context getContext();

	/**
	 * How errors are shown: 1 in a dialog with retry, 2 in place of the content, 4 not at all.
	 */
	int getType();

	void onProgress(double progress);

	void onRequestConnectionError(Request request, String message);

	void onRequestCustomError(Request request, CustomRequestException e);

	void onRequestFinished(Request request, Bundle bundle);
}
