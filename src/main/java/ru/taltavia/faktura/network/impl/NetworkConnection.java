/*
 * Runs one Request over an HttpURLConnection and turns the response into a Bundle, choosing how to
 * parse from the request's content-type code. Connection setup is left to
 * NetworkConnectionImpl.getConnection, which receives the handler and receiver stored here. JSON,
 * I/O and TLS setup failures are logged and rethrown as DataException or ConnectionException
 * carrying string resource ids. The connection is disconnected whether parsing succeeds or throws.
 */
package ru.taltavia.faktura.network.impl;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;

public final class NetworkConnection {
	public Request         request;
	public Handler         handler;
	public ResultReceiver  receiver;

	public NetworkConnection(@NonNull Handler handler, @Nullable ResultReceiver receiver, @NonNull Request request) {
		this.handler = handler;
		this.receiver = receiver;
		this.request = request;
	}

	@SuppressWarnings("ConstantConditions")
	public Bundle execute() throws ConnectionException, DataException, CustomRequestException {
		// Stays null when a zip archive is fully handled by zipToSax, so callers can get null
		// back.
		Bundle result = null;
		HttpURLConnection connection = null;
		InputStream is;

		try {
			connection = NetworkConnectionImpl.getConnection(handler, receiver, request);
			is = connection.getInputStream();
			switch (request.getContentType()) {
				case 0x0010_0000:
					// The request parses the raw stream straight into a fresh Bundle.
					result = new Bundle();
					request.parseIs(is, result);
					break;
				case 0x0100_0000:
					LogUtils.i("NetworkConnectionImpl", "Zip archive. Processing content with ZipInputStream");
					// fall back to DOM parsing when the archive was not handled by SAX
					if (!NetworkConnectionImpl.zipToSax(request, is)) {
						result = request.parse(NetworkConnectionImpl.zipToDom(is));
					}
					break;
				case 0x0110_0000: // a file that may come back as a JSON error
					// When the server labels the body as JSON, the body is read whole and given to
					// request.parse first. That consumes the stream, so the body is rewrapped as
					// bytes in the same charset and parseIs below still sees all of it.
					if (connection.getContentType() != null && connection.getContentType().contains("json")) {
						Charset charset = AppUtils.getCharset(connection);
						String jsonContent = AppUtils.convertStreamToString(is, charset);
						request.parse(jsonContent);
						is = new ByteArrayInputStream(jsonContent.getBytes(charset));
					}
					result = new Bundle();
					request.parseIs(is, result);
					break;
				default:
					String json = AppUtils.convertStreamToString(is, AppUtils.getCharset(connection));
					// An empty body is reported as a network error instead of being passed to the
					// parser.
					if (json.length() == 0) {
						throw new ConnectionException(R.string.error_no_network);
					}
					if (LogUtils.canLog(Log.VERBOSE)) {
						Log.v("NetworkConnectionImpl", "Response body: ");
						int firstIndex = 0;
						int maxLogSize = 200;
						int length = json.length();
						// log the body in chunks of maxLogSize characters
						while (firstIndex < length) {
							// A 450-character body is logged as characters 0–200, 200–400 and
							// 400–450; Math.min keeps the last substring inside the string.
							int lastIndex = firstIndex + maxLogSize;
							String chunk = json.substring(firstIndex, Math.min(length, lastIndex));
							firstIndex = lastIndex;
							Log.v("NetworkConnectionImpl", chunk);
						}
					}
					result = request.parse(json);
					break;
			}
		} catch (JSONException e) {
			LogUtils.e("NetworkConnectionImpl", "JSONException", e);
			// The JSONException is only logged; the DataException carries just the resource id,
			// without the cause.
			throw new DataException(R.string.error_data);
		} catch (IOException e) {
			LogUtils.e("NetworkConnectionImpl", "IOException", e);
			// I/O failures and both TLS setup failures map to the same no-network message and keep
			// the original exception as the cause.
			throw new ConnectionException(R.string.error_no_network, e);
		} catch (KeyManagementException e) {
			LogUtils.e("NetworkConnectionImpl", "KeyManagementException", e);
			throw new ConnectionException(R.string.error_no_network, e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e("NetworkConnectionImpl", "NoSuchAlgorithmException", e);
			throw new ConnectionException(R.string.error_no_network, e);
		} finally {
			if (connection != null) {
				// Runs on success and on every exception thrown above.
				connection.disconnect();
			}
		}
		return result;
	}

	public enum Method implements Serializable {
		GET, POST, PUT, DELETE
	}

	/**
	 * Has no methods; an instance is only handed on to NetworkConnectionImpl.getConnection.
	 */
	public interface Handler {}
}
