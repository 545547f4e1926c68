/*
 * A request key and value pair, with an optional type, sent to the server and passed through a
 * Parcel. equals and hashCode compare only reqKey and value, so two instances that differ only in
 * type are equal. Both methods expect reqKey and value to be non-null.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldToServer implements Parcelable {
	public String reqKey;
	public String value;
	public String type;

	/**
	 * This constructor leaves type null.
	 */
	public FieldToServer(String reqKey, String value) {
		this.reqKey = reqKey;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || FieldToServer.class != o.getClass()) return false;

		FieldToServer that = (FieldToServer) o;

		return reqKey.equals(that.reqKey) && value.equals(that.value);
	}

	@Override
	public int hashCode() {
		int result = reqKey.hashCode();
		// The standard 31-multiplier combination of the key and value hashes keeps hashCode
		// consistent with equals.
		result = 31 * result + value.hashCode();
		return result;
	}

	public FieldToServer(Parcel in) {
		reqKey = in.readString();
		value = in.readString();
		type = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reqKey);
		dest.writeString(value);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FieldToServer> CREATOR = new Creator<FieldToServer>() {
		@Override
		public FieldToServer createFromParcel(Parcel in) {
			return new FieldToServer(in);
		}

		@Override
		public FieldToServer[] newArray(int size) {
			return new FieldToServer[size];
		}
	};

	public FieldToServer(String reqKey, String value, String type) {
		this.reqKey = reqKey;
		this.value = value;
		this.type = type;
	}
}
