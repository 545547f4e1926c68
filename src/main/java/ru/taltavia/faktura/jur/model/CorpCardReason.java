/*
 * Parcelable pair of a reason id and its text, both final and set only from a Parcel.
 * writeToParcel writes the id and then the reason, matching the read order in the constructor.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpCardReason implements Parcelable {

	public final String id;
	public final String reason;

	public static final Parcelable.Creator<CorpCardReason> CREATOR = new Parcelable.Creator<CorpCardReason>() {

		public CorpCardReason createFromParcel(Parcel src) {
			return new CorpCardReason(src);
		}

		public CorpCardReason[] newArray(int size) {
			return new CorpCardReason[size];
		}
	};

	public CorpCardReason(Parcel src) {
		id = src.readString();
		reason = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(reason);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
