/*
 * Parcelable set of criteria for filtering corporate-card statements: date range, statement type,
 * accounts, card tail and status. getIfDefined turns a filter with no effective criterion into
 * null. remove clears one criterion by chip view id and then applies that same test, so callers
 * can drop the filter once it is empty.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class CorpCardStatementsFilter implements Parcelable {

	public String dateFrom;
	public String dateTo;
	public CorpCardStatementType statementType;
	public List<Account> accounts;
	public String panTail;
	public String status;

	public CorpCardStatementsFilter() {

	}

	/**
	 * Get filter if it is defined, else returns null
	 *
	 * @return Filter if it is defined, else null
	 */
	public CorpCardStatementsFilter getIfDefined() {
		// An empty account list counts the same as null, and status "all" counts the same as no
		// status. For example, a filter whose only value is status "all" yields null.
		boolean isEmpty = (accounts == null || accounts.isEmpty()) && TextUtils.isEmpty(panTail) && statementType == null &&
				TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo) && (status == null || status.equals("all"));
		return isEmpty ? null : this;
	}

	/**
	 * Clears the criterion whose chip (by view id) was closed and returns what getIfDefined
	 * returns then, so null once nothing is left.
	 */
	public CorpCardStatementsFilter remove(int chipId) {
		if (chipId == R.id.accounts_filter) {
			accounts = null;
		} else if (chipId == R.id.operation_filter) {
			statementType = null;
		} else if (chipId == R.id.pan_tail_filter) {
			panTail = null;
		} else if (chipId == R.id.period_filter) {
			dateFrom = null;
			dateTo = null;
		} else if (chipId == R.id.status_filter) {
			status = null;
		}
		// An unknown chip id clears nothing, so the result reflects only the current fields.
		return getIfDefined();
	}

	public static final Parcelable.Creator<CorpCardStatementsFilter> CREATOR = new Parcelable.Creator<CorpCardStatementsFilter>() {

		public CorpCardStatementsFilter createFromParcel(Parcel src) {
			return new CorpCardStatementsFilter(src);
		}

		public CorpCardStatementsFilter[] newArray(int size) {
			return new CorpCardStatementsFilter[size];
		}
	};

	public CorpCardStatementsFilter(Parcel src) {
		dateFrom = src.readString();
		dateTo = src.readString();
		statementType = CorpCardStatementType.getByName(src.readString());
		accounts = src.createTypedArrayList(Account.CREATOR);
		panTail = src.readString();
		status = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dateFrom);
		dest.writeString(dateTo);
		// The type is written by name and read back through getByName, so null stays null.
		dest.writeString(statementType != null ? statementType.name() : null);
		dest.writeTypedList(accounts);
		dest.writeString(panTail);
		dest.writeString(status);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
