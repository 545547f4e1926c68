/*
 * Confirmation data for blocking or unblocking a corporate card, built on the ConfirmationInfo
 * hooks. The isBlock flag picks the block or unblock texts for the info line and for the confirmed
 * hint. The confirmed title comes from the action's own message resource, filled with the payment
 * system and the card tail. Its parcel layout is the base fields followed by the flag and then
 * three strings.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class CorpCardBlockUnblockConfirmationInfo extends ConfirmationInfo {
	public boolean isBlock;
	public String paymentSystem;
	public String panTail;
	public String reason;

	public static final Parcelable.Creator<CorpCardBlockUnblockConfirmationInfo> CREATOR = new Parcelable.Creator<CorpCardBlockUnblockConfirmationInfo>() {
		@Override
		public CorpCardBlockUnblockConfirmationInfo createFromParcel(Parcel src) {
			return new CorpCardBlockUnblockConfirmationInfo(src);
		}

		@Override
		public CorpCardBlockUnblockConfirmationInfo[] newArray(int size) {
			return new CorpCardBlockUnblockConfirmationInfo[size];
		}
	};

	public CorpCardBlockUnblockConfirmationInfo(Action action, String popFragmentTag, boolean isBlock, String paymentSystem, String panTail, String reason) {
		super(action, popFragmentTag);
		this.isBlock = isBlock;
		this.paymentSystem = paymentSystem;
		this.panTail = panTail;
		this.reason = reason;
	}

	@Override
	public String getConfirmInfo(Context context) {
		return context.getString(isBlock ? R.string.corp_card_block_info : R.string.corp_card_unblock_info, paymentSystem, panTail);
	}

	@Override
	public ArrayList<PropsInfo> getPropsList(Context context) {
		ArrayList<PropsInfo> list = new ArrayList<>();
		// The list always holds exactly one entry, the reason under its label, even when reason is
		// null.
		list.add(new PropsInfo(R.string.corp_card_reason, reason));
		return list;
	}

	@Override
	public String getConfirmedTitle(Context context) {
		// Unlike the base getActionTitle, this reads action.message without a null check, so
		// action must be set here.
		return context.getString(action.message, paymentSystem, panTail);
	}

	@Override
	public String getConfirmedHint(Context context) {
		return context.getString(isBlock ? R.string.cop_card_operations_impossible : R.string.cop_card_operations_possible);
	}

	@Override
	public String getConfirmedOkButtonText(Context context) {
		return context.getString(R.string.understood);
	}

	@Override
	public String getResultKey() {
		return "refreshKey";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The flag travels as byte 1 or 0 and is read back as true only for 1.
		dest.writeByte((byte) (isBlock ? 1 : 0));
		dest.writeString(paymentSystem);
		dest.writeString(panTail);
		dest.writeString(reason);
	}

	public CorpCardBlockUnblockConfirmationInfo(Parcel src) {
		super(src);
		isBlock = src.readByte() == 1;
		paymentSystem = src.readString();
		panTail = src.readString();
		reason = src.readString();
	}
}
