package ru.taltavia.faktura.network.exception;

import android.os.Bundle;

/**
 * Business error reported by the server in the response envelope: the non-zero result code, the
 * server message and, for some codes, extra data (OTP parameters, warnings, a rebuilt form).
 */
public class CustomRequestException extends Exception {

	public int errorCode;
	public Bundle details;

	public CustomRequestException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
