/*
 * Holds the criteria for filtering a list: an account, a currency, a movement type, a set of
 * document states, an amount range and a date range. It exposes the amount bounds through
 * FilterWithRange, and getIfDefined turns a filter that narrows nothing into null. The Parcel
 * constructor reads in the order writeToParcel writes, with states carried as constant names. The
 * nested State enum ties each document state to its label, icon, empty-list texts and page name.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class Filter extends FilterWithRange implements Parcelable {
    /**
     * -1 means no account is chosen, and getAccountId and getIfDefined treat any value of 0 or
     * below as unset.
     */
    public long accountId = -1;
    public String accountNumber;
    public Currency currency;
    /**
     * "ALL" is the default movement type, and getIfDefined takes it as not narrowing the list.
     */
    public String motionsType = "ALL";
    //Поле статуса, которое можно задавать более одного
    public ArraySet<State> stateGroup = new ArraySet<>(4);

    public String minAmount;
    public String maxAmount;
    public boolean isExactAmount;
    public String dateFrom, dateTo;
    public boolean isMotionsFilter;

    public Filter(boolean isMotionsFilter) {
        this.isMotionsFilter = isMotionsFilter;
    }

    /**
     * The filter a closed chip edits. Filters are not kept in the preferences, so this is the
     * shown filter itself and the edit applies to it in place.
     */
    public static Filter getFromPrefs(Filter filter) {
        return filter;
    }

    public Long getAccountId() {
        // Boxes the id only when it is positive, so 0 or -1 come back as null rather than as a
        // number.
        return accountId > 0 ? accountId : null;
    }

    public Filter getIfDefined() {
        // The filter is undefined only when every checked criterion is at its default. Amounts are
        // checked for null but dates with isEmpty, so an empty date string counts as unset while
        // an empty amount string does not. Currency, accountNumber and isExactAmount are not
        // checked. Example: accountId -1, "ALL", no states, null amounts and dateFrom "" returns
        // null.
        boolean undefined = accountId <= 0 && "ALL".equals(motionsType) && stateGroup.isEmpty()
                && minAmount == null && maxAmount == null && TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo);
        return undefined ? null : this;
    }

    @Override
    public String getFromValue() {
        // The amount range is kept as text, with minAmount as the lower bound and maxAmount as the
        // upper one.
        return minAmount;
    }

    @Override
    public String getToValue() {
        return maxAmount;
    }

    @Override
    public boolean isExactValue() {
        return isExactAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountNumber);
        dest.writeString(motionsType);
        dest.writeString(minAmount);
        dest.writeString(maxAmount);
        dest.writeByte((byte) (isExactAmount ? 1 : 0));
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        // Each state is written as its constant name, so TO_SIGN becomes "TO_SIGN", in the set's
        // index order; an empty set writes an empty array.
        String[] states = new String[this.stateGroup.size()];
        for (int i = 0; i < stateGroup.size(); i++) {
            states[i] = stateGroup.valueAt(i).name();
        }
        dest.writeStringArray(states);
        dest.writeByte((byte) (isMotionsFilter ? 1 : 0));
        dest.writeParcelable(currency, flags);
    }

    /**
     * Field initializers run before this body, so stateGroup already holds an empty set and stays
     * that way when no array is read.
     */
    public Filter(Parcel in) {
        accountId = in.readLong();
        accountNumber = in.readString();
        motionsType = in.readString();
        minAmount = in.readString();
        maxAmount = in.readString();
        isExactAmount = in.readByte() == 1;
        dateFrom = in.readString();
        dateTo = in.readString();
        String[] states = in.createStringArray();
        if (states != null) {
            stateGroup = new ArraySet<>(states.length);
            for (String stateString : states) {
                // getByName matches ignoring case; a name with no matching constant gives null,
                // and that null is added to the set as is.
                stateGroup.add(State.getByName(stateString));
            }
        }
        isMotionsFilter = in.readByte() == 1;
        currency = in.readParcelable(Currency.class.getClassLoader());
    }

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


    public enum State {
        DRAFT(R.string.group_draft, R.drawable.ic_tab_draft, R.string.no_draft_payments, R.string.no_draft_payments, "payment-draft-page"),
        PROCESSED(R.string.group_executed, R.drawable.ic_tab_processed, R.string.no_processed_payments, R.string.no_processed_documents,"payment-processed-page"),
        RETURNED(R.string.group_returned, R.drawable.ic_tab_returned, R.string.no_returned_payments, R.string.no_returned_documents, "payment-returned-page"),
        TO_SIGN(R.string.group_to_sign, R.drawable.ic_tab_signed, R.string.no_sign_payments, R.string.no_sign_documents, "payment-to-sign-page"),
        WAIT(R.string.group_wait, R.drawable.ic_tab_waiting, R.string.no_waiting_payments, R.string.no_waiting_documents, "payment-await-page");

        /**
         * name holds a string resource id for the group label and is separate from the enum's
         * name(), which is used when parceling.
         */
        public int name;
        public int icon;
        public int emptyText;
        public int emptyDocText;
        public String pageName;

        State(int name, int icon, int emptyText, int emptyDocText, String pageName) {
            this.name = name;
            this.icon = icon;
            this.emptyText = emptyText;
            this.emptyDocText = emptyDocText;
            this.pageName = pageName;
        }

        /**
         * Вернуть State по названию (без учёта регистра)
         *
         * @param name название состояния
         * @return State, соответствующий данному названию, или null
         */
        public static State getByName(String name) {
            for (State type : State.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }

        public static int getEmptyImageForState(State state) {
            // A null state and DRAFT both get the draft image, and every other constant has its
            // own.
            if (state == null) {
                return R.drawable.empty_payments_draft;
            } else
                switch (state) {
                    case PROCESSED:
                        return R.drawable.empty_payments_processed;
                    case RETURNED:
                        return R.drawable.empty_payments_returned;
                    case TO_SIGN:
                        return R.drawable.empty_payments_to_sign;
                    case WAIT:
                        return R.drawable.empty_payments_wait;
                    default:
                        return R.drawable.empty_payments_draft;
                }
        }
    }
}
