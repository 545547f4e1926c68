/*
 * Holds the criteria for a corporate card list filter and exposes its date bounds through the
 * FilterWithRange range methods. getIfDefined turns a filter with no criteria into null. remove
 * clears one criterion by chip view id and then asks getIfDefined again, so callers can drop the
 * filter once its last chip is closed. writeToParcel and the Parcel constructor must keep the same
 * field order, since the parcel carries no field names.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class CorpCardsFilter extends FilterWithRange implements Parcelable {

    public List<Account> accounts;
    public String panTail;
    public String cardHolder;
    public boolean isExactDate;
    public List<CorporateCard.Status> statuses;
    public String minDate;
    public String maxDate;
    /**
     * Statuses offered for selection; getIfDefined does not look at this list, so it alone never
     * makes the filter count as defined.
     */
    public ArrayList<CorporateCard.Status> availableStatuses;

    @Override
    public String getFromValue() {
        return minDate;
    }

    public CorpCardsFilter getIfDefined() {
        // The filter counts as empty when accounts and statuses are null or empty and panTail,
        // cardHolder, minDate and maxDate are null or empty; isExactDate and availableStatuses
        // play no part.
        boolean isEmpty = (accounts == null || accounts.isEmpty())
                && (TextUtils.isEmpty(panTail))
                && TextUtils.isEmpty(cardHolder)
                && TextUtils.isEmpty(minDate)
                && TextUtils.isEmpty(maxDate)
                && (statuses == null || statuses.isEmpty());
        if (isEmpty) {
            return null;
        }
        return this;
    }

    /**
     * Clears the criterion whose chip (by view id) was closed and returns what getIfDefined
     * returns then, so null once nothing is left.
     */
    public CorpCardsFilter remove(int chipId) {
        // An id matching none of the chips clears nothing. For example, with only panTail set,
        // closing pan_tail_filter clears it and the call returns null.
        if (chipId == R.id.accounts_filter) {
            accounts = null;
        } else if (chipId == R.id.card_holder_filter) {
            cardHolder = null;
        } else if (chipId == R.id.pan_tail_filter) {
            panTail = null;
        } else if (chipId == R.id.period_filter) {
            // Both bounds are cleared together because the period is a single chip.
            minDate = null;
            maxDate = null;
        } else if (chipId == R.id.statuses_filter) {
            statuses = null;
        }
        return getIfDefined();
    }

    @Override
    public String getToValue() {
        return maxDate;
    }

    @Override
    public boolean isExactValue() {
        return isExactDate;
    }

    public static final Parcelable.Creator<CorpCardsFilter> CREATOR = new Parcelable.Creator<CorpCardsFilter>() {
        @Override
        public CorpCardsFilter createFromParcel(Parcel source) {
            return new CorpCardsFilter(source);
        }

        @Override
        public CorpCardsFilter[] newArray(int size) {
            return new CorpCardsFilter[size];
        }
    };

    public CorpCardsFilter() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList on a null list writes a marker that createTypedArrayList reads back as
        // null, so null lists survive the round trip.
        dest.writeTypedList(this.accounts);
        dest.writeString(this.panTail);
        dest.writeString(this.cardHolder);
        dest.writeString(this.minDate);
        dest.writeString(this.maxDate);
        dest.writeByte((byte) (this.isExactDate ? 1 : 0));
        dest.writeTypedList(this.statuses);
        dest.writeTypedList(this.availableStatuses);
    }

    public CorpCardsFilter(Parcel in) {
        this.accounts = in.createTypedArrayList(Account.CREATOR);
        this.panTail = in.readString();
        this.cardHolder = in.readString();
        this.minDate = in.readString();
        this.maxDate = in.readString();
        this.isExactDate = in.readByte() != 0;
        this.statuses = in.createTypedArrayList(CorporateCard.Status.CREATOR);
        this.availableStatuses = in.createTypedArrayList(CorporateCard.Status.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
