/*
 * Parcelable corporate-card statement that also exposes its State through
 * StateView.StateChangeable. Identity rests on id alone, because equals and hashCode ignore every
 * other field. getTitle builds the list title from the action types, the statement type and the
 * card tail. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and that order differs from the field declaration order. A new field must therefore be added at
 * the same place in both methods.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.StateView;

public class CorpCardStatement implements Parcelable, StateView.StateChangeable {

	public long id;
	public Long accountId;
	public String docDate;
	public String globalId;
	public String number;
	public State state;
	public CorpCardStatementType type;
	public String panTail;
	public String name;
	public final String cardHolder;
	public final String cardHolderFullName;
	public final String cardType;
	public final boolean smsInfo;
	public final List<CorpCardLimit> limits;
	public final CorpCardReason reason;
	public final String comment;
	public final String deliveryDestinationAddress;
	public List<CorpCardStatementType> actionTypes;

	public static final Parcelable.Creator<CorpCardStatement> CREATOR = new Parcelable.Creator<CorpCardStatement>() {

		public CorpCardStatement createFromParcel(Parcel src) {
			return new CorpCardStatement(src);
		}

		public CorpCardStatement[] newArray(int size) {
			return new CorpCardStatement[size];
		}
	};

	public CorpCardStatement(Parcel src) {
		id = src.readLong();
		// readValue pairs with writeValue, so a null accountId survives the round trip.
		accountId = (Long) src.readValue(Long.class.getClassLoader());

		docDate = src.readString();
		globalId = src.readString();
		number = src.readString();
		state = src.readParcelable(State.class.getClassLoader());

		// The type is parceled by name; a null or unknown name gives a null type.
		type = CorpCardStatementType.getByName(src.readString());
		panTail = src.readString();
		name = src.readString();
		cardHolderFullName = src.readString();
		comment = src.readString();
		deliveryDestinationAddress = src.readString();
		reason = src.readParcelable(CorpCardReason.class.getClassLoader());
		cardHolder = src.readString();
		cardType = src.readString();
		smsInfo = src.readByte() == 1;
		limits = src.createTypedArrayList(CorpCardLimit.CREATOR);
		// writeToParcel always writes an array, which is empty when actionTypes was null. After a
		// round trip, actionTypes is therefore an empty list rather than null, and names that
		// getByName does not match become null entries.
		String[] actions = src.createStringArray();
		if (actions != null) {
			actionTypes = new ArrayList<>();
			for (String action : actions) {
				actionTypes.add(CorpCardStatementType.getByName(action));
			}
		}
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id the same way as Long.hashCode, which stays consistent with equals.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires an exact class match, so an instance never equals an object of a subclass.
		if (o == null || CorpCardStatement.class != o.getClass()) return false;

		CorpCardStatement that = (CorpCardStatement) o;

		return id == that.id;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeValue(accountId);

		dest.writeString(docDate);
		dest.writeString(globalId);
		dest.writeString(number);
		dest.writeParcelable(state, flags);

		dest.writeString(type != null ? type.name() : null);
		dest.writeString(panTail);
		dest.writeString(name);
		dest.writeString(cardHolderFullName);
		dest.writeString(comment);
		dest.writeString(deliveryDestinationAddress);
		dest.writeParcelable(reason, flags);
		dest.writeString(cardHolder);
		dest.writeString(cardType);
		dest.writeByte((byte) (smsInfo ? 1 : 0));
		dest.writeTypedList(limits);
		String[] array = new String[actionTypes != null ? actionTypes.size() : 0];
		for (int i = 0; i < array.length; i++) {
			array[i] = actionTypes.get(i).name();
		}
		dest.writeStringArray(array);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitle(Context context) {
		// Two or more action types override the type. For example, actionTypes of BLOCK and
		// CHANGE_LIMITS with panTail 1234 gives the set-props text followed by " *1234".
		if (actionTypes != null && actionTypes.size() >= 2) {
			return context.getString(R.string.corp_card_statement_set_props) + " *" + panTail;
		} else if (type != null) {
			switch (type) {
				case REISSUE:
					return context.getString(R.string.corp_card_statement_reissue) + " *" + panTail;
				case ISSUE:
					// ISSUE is the one case titled without the card tail.
					return context.getString(R.string.corp_card_statement_issue);
				case ACTIVATION:
					return context.getString(R.string.corp_card_statement_activation) + " *" + panTail;
				case CLOSE:
					return context.getString(R.string.corp_card_statement_close) + " *" + panTail;
				case BLOCK:
					return context.getString(R.string.corp_card_statement_block) + " *" + panTail;
				case UNBLOCK:
					return context.getString(R.string.corp_card_statement_unblock) + " *" + panTail;
				case CHANGE_LIMITS:
					return context.getString(R.string.corp_card_statement_set_limits) + " *" + panTail;
				case PIN_RECOVERY:
					return context.getString(R.string.corp_card_statement_change_pin) + " *" + panTail;
				default:
			}
		}
		// Reached when type is null and there are fewer than two action types, or through default;
		// no tail is appended.
		return context.getString(R.string.corp_card_statement_set_props);
	}

	public String getDisplayNumber() {
		return number != null ? "№ " + number : "";
	}

	public String getCardNameOrPan() {
		// An empty name falls back to panTail just as a null one does.
		return name != null && !name.isEmpty() ? name : panTail;
	}

	@Override
	public void setState(State state) {
		this.state = state;
	}

	@Override
	public State getState() {
		return state;
	}
}
