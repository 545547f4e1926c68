/*
 * Parcelable card limit made of a name, a period type and a value. The period type is parceled by
 * its ordinal and read back by index into PeriodType.values(), so reordering that enum changes
 * what saved parcels mean, and periodType must be non-null when writing.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpCardLimit implements Parcelable {

	public final String name;
	public final PeriodType periodType;
	public final String value;

	public static final Parcelable.Creator<CorpCardLimit> CREATOR = new Parcelable.Creator<CorpCardLimit>() {

		public CorpCardLimit createFromParcel(Parcel src) {
			return new CorpCardLimit(src);
		}

		public CorpCardLimit[] newArray(int size) {
			return new CorpCardLimit[size];
		}
	};

	public CorpCardLimit(Parcel src) {
		name = src.readString();
		periodType = PeriodType.values()[src.readInt()];
		value = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(periodType.ordinal());
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
