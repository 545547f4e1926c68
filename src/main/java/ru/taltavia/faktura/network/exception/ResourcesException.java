/*
 * An exception whose message is an Android string resource id, resolved against a Context on
 * demand. An id of 0 falls back to the ordinary Throwable message, and a nonzero id with no
 * Context yields null.
 */
package ru.taltavia.faktura.network.exception;

import android.content.Context;

import androidx.annotation.Nullable;

public class ResourcesException extends Exception {

	public int message;

	public ResourcesException(int message) {
		super();
		this.message = message;
	}

	public ResourcesException(int message, Throwable cause) {
		super(cause);
		this.message = message;
	}

	public String getMessage(@Nullable Context context) {
		if (message == 0) {
			return super.getMessage();
		} else {
			return context == null ? null : context.getString(message);
		}
	}

}
