/*
 * Holds map search filter settings and passes them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, since a
 * Parcel carries no field names. workTime travels as its constant name, and null stays null.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class Filter implements Parcelable {

	public String pageName;
	public String bic;
	public ArrayList<String> types;
	public String atmServices;
	public String atmPartnerServices;
	public String atmCurrencies;
	public String atmPartnerCurrencies;
	public String categoryId;
	public WorkTime workTime;

	public long customTime;

	/**
	 * "A" selects the bank's own ATM values and "P" the partner ones; any other type, including
	 * null, yields null.
	 */
	public String getAtmCurrencies(String atmType) {
		return "A".equals(atmType) ? atmCurrencies :
		       "P".equals(atmType) ? atmPartnerCurrencies : null;
	}

	public String getAtmServices(String atmType) {
		return "A".equals(atmType) ? atmServices :
		       "P".equals(atmType) ? atmPartnerServices : null;
	}

	public Filter() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pageName);
		dest.writeString(bic);
		dest.writeStringList(types);
		dest.writeString(atmServices);
		dest.writeString(atmPartnerServices);
		dest.writeString(atmCurrencies);
		dest.writeString(atmPartnerCurrencies);
		dest.writeString(categoryId);
		// Written by name so that the reading side can map it back with valueOf.
		dest.writeString(workTime == null ? null : workTime.name());
		dest.writeLong(customTime);
	}

	public Filter(Parcel in) {
		this.pageName = in.readString();
		this.bic = in.readString();
		this.types = in.createStringArrayList();
		this.atmServices = in.readString();
		this.atmPartnerServices = in.readString();
		this.atmCurrencies = in.readString();
		this.atmPartnerCurrencies = in.readString();
		this.categoryId = in.readString();
		String wt = in.readString();
		// valueOf throws on a name with no matching constant, so renaming a constant breaks
		// restoring parcels that still carry the old name.
		this.workTime = wt == null ? null : WorkTime.valueOf(wt);
		this.customTime = in.readLong();
	}

	/**
	 * Android uses this to rebuild Filter objects and arrays of them from a Parcel.
	 */
	public static final Creator<Filter> CREATOR = new Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel source) {
			return new Filter(source);
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};

	public enum WorkTime {
		NOW(R.string.filter_work_now),
		ROUND_THE_CLOCK(R.string.filter_work_around_the_clock),
		CUSTOM_DATE(R.string.filter_work_choose_date);

		WorkTime(@StringRes int title) {
		}
	}
}
