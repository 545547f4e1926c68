/*
 * A final ResourcesException subtype; NetworkConnection throws it with R.string.error_data when
 * JSON parsing fails.
 */
package ru.taltavia.faktura.network.exception;

public final class DataException extends ResourcesException {
	public DataException(int message) {
		super(message);
	}

	public DataException(int message, Throwable cause) {
		super(message, cause);
	}
}
