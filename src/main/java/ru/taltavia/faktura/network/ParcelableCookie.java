/*
 * Wraps an HttpCookie so it can travel in a Parcel. writeToParcel writes each attribute in a fixed
 * order, and the Parcel constructor reads them back in that same order. The value is encrypted
 * with KeyStoreClient on write and decrypted on read; if either step throws DataException, the
 * value passes through unchanged. The HttpOnly flag is only written and read on API 24 and above,
 * so the writer and the reader must fall on the same side of that check.
 */
package ru.taltavia.faktura.network;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.net.HttpCookie;

import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.security.KeyStoreClient;

public class ParcelableCookie implements Parcelable {

	@NonNull
	public final HttpCookie cookie;

	public ParcelableCookie(@NonNull HttpCookie cookie) {
		this.cookie = cookie;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cookie.getName());
		String value = cookie.getValue();
		try {
			value = KeyStoreClient.encrypt(value);
		} catch (DataException e) {
			// cookie value is written unencrypted
		}
		dest.writeString(value);
		dest.writeString(cookie.getComment());
		dest.writeString(cookie.getCommentURL());
		// Booleans are written as single bytes, 1 for true and 0 for false; the reader treats any
		// byte other than 1 as false.
		dest.writeByte((byte) (cookie.getDiscard() ? 1 : 0));
		dest.writeString(cookie.getDomain());
		dest.writeLong(cookie.getMaxAge());
		dest.writeString(cookie.getPath());
		dest.writeString(cookie.getPortlist());
		dest.writeByte((byte) (cookie.getSecure() ? 1 : 0));
		// The HttpOnly byte is present only on Android N and above; the reader skips it under the
		// same condition, otherwise every later field would shift by one byte.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			dest.writeByte((byte) (cookie.isHttpOnly() ? 1 : 0));
		}
		dest.writeInt(cookie.getVersion());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ParcelableCookie> CREATOR = new Creator<ParcelableCookie>() {
		@Override
		public ParcelableCookie createFromParcel(Parcel source) {
			return new ParcelableCookie(source);
		}

		@Override
		public ParcelableCookie[] newArray(int size) {
			return new ParcelableCookie[size];
		}
	};

	@SuppressWarnings("WrongConstant")
	public ParcelableCookie(Parcel source) {
		String name = source.readString();
		String value = source.readString();
		try {
			value = KeyStoreClient.decrypt(value);
		} catch (DataException e) {
			// cookie value is kept as read
		}
		// Name and value go to the HttpCookie constructor, and the remaining attributes are then
		// set in the order writeToParcel wrote them.
		cookie = new HttpCookie(name, value);
		cookie.setComment(source.readString());
		cookie.setCommentURL(source.readString());
		boolean discard = source.readByte() == 1;
		cookie.setDiscard(discard);
		cookie.setDomain(source.readString());
		cookie.setMaxAge(source.readLong());
		cookie.setPath(source.readString());
		cookie.setPortlist(source.readString());
		cookie.setSecure(source.readByte() == 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cookie.setHttpOnly(source.readByte() == 1);
		}
		cookie.setVersion(source.readInt());
	}
}
