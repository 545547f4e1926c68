/*
 * Parcelable pair of authority names whose only constructor reads them from a Parcel.
 * writeToParcel writes the short name and then the full name, and the constructor reads them in
 * that same order, so the two methods must change together.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlAuthority implements Parcelable {

	/**	сокращенное наименование налогового органа */
	public String shortName;
	/**	наименование налогового органа */
	public String fullName;

	public static final Creator<ControlAuthority> CREATOR = new Creator<ControlAuthority>() {
		@Override
		public ControlAuthority createFromParcel(Parcel src) {
			return new ControlAuthority(src);
		}

		@Override
		public ControlAuthority[] newArray(int size) {
			return new ControlAuthority[size];
		}
	};

	public ControlAuthority(Parcel src) {
		shortName = src.readString();
		fullName = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shortName);
		dest.writeString(fullName);
	}
}
