/*
 * Downloads from an absolute url and writes the returned stream into a content Uri. preprocess
 * first ensures a JWT token exists and runs a JwtTokenRequest through RequestService.syncCall when
 * the session or its token is empty. parseIs opens the Uri for writing through the app's
 * ContentResolver and copies the stream in 4 KiB chunks. On success it stores the Uri in the
 * bundle under "uri". parse only passes text replies to ErrorHandler. filename and uri are
 * parcelled after Request's own state and read back in the same order.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Запрос на скачивание файла с сервера.
 * <p>
 * Обрабатывает как ошибки, так и файл.
 */
public class DownloadFile extends Request {

	public static final Parcelable.Creator<DownloadFile> CREATOR = new Parcelable.Creator<DownloadFile>() {
		public DownloadFile createFromParcel(Parcel in) {
			return new DownloadFile(in);
		}

		public DownloadFile[] newArray(int size) {
			return new DownloadFile[size];
		}
	};

	public DownloadFile(String filename, String url, Uri uri) {
		// The path is empty because the full url is assigned on the next line.
		super("", NetworkConnection.Method.POST);
		this.url = url;
		properties = properties & 0x1111 | 0x1100000;
		addActions(1);
		this.filename = filename;
		this.uri = uri;
	}

	public Uri uri;
	public String filename;

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(response);
		return null;
	}

	@Override
	public boolean parseIs(InputStream is, Bundle bundle) {
		Uri uri = this.uri;

		ParcelFileDescriptor pfd = null;
		try {
			// A Uri that cannot be opened is recorded, and parseIs returns false without touching
			// the bundle.
			pfd = ((FakturaApp) CoreApp.instance).getContentResolver().
					openFileDescriptor(uri, "w");
		} catch (FileNotFoundException e) {
			AppUtils.recordException(e);
			return false;
		}

		// If the resolver returns null, nothing is copied, yet the bundle still gets the uri and
		// the result is true.
		if (pfd != null) {
			FileOutputStream fileOutputStream =
					new FileOutputStream(pfd.getFileDescriptor());
			try {
				// read returns -1 at end of stream, and only the bytes read are written each time.
				// For example, a 10000-byte body is written as 4096, 4096 and 1808.
				byte[] buffer = new byte[4 * 1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
				}

				fileOutputStream.flush();
			} catch (IOException e) {
				// Closing with an error tells the reader of the descriptor that the write failed.
				// Exceptions from closing are ignored, and the failure is still recorded.
				try {
					fileOutputStream.close();
					pfd.closeWithError(e.getMessage());
				} catch (IOException e1) {
					//Ignored
				}
				AppUtils.recordException(e);
				return false;
			} finally {
				// This also runs after the catch branch, so close is called a second time there,
				// and its IOException is ignored.
				try {
					fileOutputStream.close();
					pfd.close();
				} catch (IOException e) {
					//ignored
				}
			}
		}
		// The Uri is put into the bundle once the copy has completed.
		bundle.putParcelable("uri", this.uri);
		return true;
	}

	@Nullable
	@Override
	public Bundle preprocess() throws DataException, ConnectionException, CustomRequestException {
		AbstractSession session = AbstractSession.instance;
		// A missing session is treated the same as an empty token.
		if (TextUtils.isEmpty(session != null ? session.jwtToken : null)) {
			// The returned instance is discarded.
			RequestManager.getInstance();
			JwtTokenRequest request = new JwtTokenRequest();
			AbstractSession.updateSessionTimeout();
			// Runs only when no token exists, so an existing token is reused as is.
			RequestService.syncCall(request);
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Request's state is written first, so the Parcel constructor must read in the same order:
		// Request, filename, uri.
		super.writeToParcel(parcel, i);
		parcel.writeString(filename);
		parcel.writeParcelable(uri, i);
	}

	private DownloadFile(Parcel in) {
		super(in);
		filename = in.readString();
		// Uri's class loader is passed so the Parcelable can be resolved when it is read back.
		uri = in.readParcelable(Uri.class.getClassLoader());
	}
}
