/*
 * Abstract parcelable base for a confirmation screen. It keeps the action being confirmed and a
 * fragment tag, maps the action to an icon and a title, and supplies default hooks that subclasses
 * override with their own texts, property list and result key; most of these defaults return null.
 * A subclass must call super.writeToParcel before writing its own fields and super(src) before
 * reading them, so both sides keep the same order.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public abstract class ConfirmationInfo implements Parcelable {
	public Action action;
	public String popFragmentTag;

	public ConfirmationInfo(Action action, String popFragmentTag) {
		this.action = action;
		this.popFragmentTag = popFragmentTag;
	}

	public int getIconId() {
		// A null action, and any action not listed below, gives 0 instead of a drawable id.
		if (action == null)
			return 0;
		switch (action) {
			case SEND: case SIGN: case SAVE:
			case SERVICE_PACKAGE_SET: case SERVICE_PACKAGE_CHANGE: case BLOCK_CORP_CARD: case UNBLOCK_CORP_CARD:
				return R.drawable.ic_payment_sent;
			case DELETE:
				return R.drawable.ic_payment_deleted;
			case REVOKE:
				return R.drawable.ic_payment_revoke;
			default:
				return 0;
		}
	}

	public String getActionTitle(Context context) {
		return action != null ? context.getString(action.title) : null;
	}

	public String getConfirmTitle(Context context) {
		return null;
	}

	public ArrayList<PropsInfo> getPropsList(Context context) {
		return null;
	}

	public String getConfirmInfoTitle(Context context) {
		return null;
	}

	public String getConfirmInfo(Context context) {
		return null;
	}

	public boolean isHasMoreInfo() {
		return false;
	}

	public String getConfirmedTitle(Context context) {
		return null;
	}

	public String getConfirmedMessage(Context context) {
		return null;
	}

	public String getConfirmedHint(Context context) {
		// Only SEND gets a processing hint; every other action, null included, gets null.
		return action == Action.SEND ? context.getString(R.string.payment_processing_hint) : null;
	}

	public String getConfirmedOkButtonText(Context context) {
		return context.getString(R.string.done);
	}

	public String getResultKey() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action != null ? action.name() : null);
		dest.writeString(popFragmentTag);
	}

	public ConfirmationInfo(Parcel src) {
		action = Action.getActionByName(src.readString());
		popFragmentTag = src.readString();
	}
}
