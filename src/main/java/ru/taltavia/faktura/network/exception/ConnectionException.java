package ru.taltavia.faktura.network.exception;

/**
 * Network failure whose message is a string resource id. code is the HTTP status of an error
 * response, or 0 when there was none.
 */
public final class ConnectionException extends ResourcesException {

	public int code;

	public ConnectionException(int message) {
		super(message);
	}

	public ConnectionException(int message, int code) {
		super(message);
		this.code = code;
	}

	public ConnectionException(int message, Throwable cause) {
		super(message, cause);
	}
}
