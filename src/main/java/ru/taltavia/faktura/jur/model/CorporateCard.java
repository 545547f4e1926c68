/*
 * Models a corporate card as a Product, with its lock abilities, status and design logo, and
 * passes it between components as a Parcel. Identity rests on id alone: equals and hashCode both
 * read only id. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and the nested Status enum travels by ordinal.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class CorporateCard extends Product {

    public String id;
    public String maskedPan;
    public long accountId;
    public String expiredDate;
    public String holder;
    public String panTail;
    public String paymentSystem;
    public Status status;
    public boolean showExpiredNotification;
    public boolean canLock;
    public boolean canUnlock;
    public CardDesign cardDesign;

    public CorporateCard(Parcel in) {
        this.id = in.readString();
        this.maskedPan = in.readString();
        this.accountId = in.readLong();
        this.expiredDate = in.readString();
        this.holder = in.readString();
        this.panTail = in.readString();
        this.paymentSystem = in.readString();
        this.status = in.readParcelable(CorporateCard.class.getClassLoader());
        this.showExpiredNotification = in.readByte() == 1;
        // The design is written as its logo URL only, and reading always builds a CardDesign, so a
        // card whose cardDesign was null comes back with a CardDesign holding a null logoUrl.
        this.cardDesign = new CardDesign(in.readString());
        this.canLock = in.readByte() == 1;
        this.canUnlock = in.readByte() == 1;
    }

    public String getImageUrl() {
        // Null when the card has no design or the design has no logo URL.
        return cardDesign != null ? cardDesign.logoUrl : null;
    }

    @Override
    public String getListTitle(Context context) {
        return maskedPan;
    }

    @Override
    public String getListInfo(Context context) {
        return null;
    }

    @Override
    public String getListSubtitle(Context context) {
        return null;
    }

    @Override
    public String getProductId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance is never equal to a CorporateCard
        // even with the same id.
        if (o == null || CorporateCard.class != o.getClass()) return false;

        CorporateCard that = (CorporateCard) o;

        // Two cards with null ids count as equal, in step with hashCode returning 0 for a null id.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public static final Parcelable.Creator<CorporateCard> CREATOR = new Parcelable.Creator<CorporateCard>() {
        @Override
        public CorporateCard createFromParcel(Parcel in) {
            return new CorporateCard(in);
        }

        @Override
        public CorporateCard[] newArray(int size) {
            return new CorporateCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.maskedPan);
        dest.writeLong(this.accountId);
        dest.writeString(this.expiredDate);
        dest.writeString(this.holder);
        dest.writeString(this.panTail);
        dest.writeString(this.paymentSystem);
        // writeParcelable stores the Status class name before its content, which the
        // readParcelable call in the constructor needs to find the CREATOR.
        dest.writeParcelable(this.status, flags);
        // Booleans go as one byte, 1 or 0, and are read back by comparing with 1.
        dest.writeByte((this.showExpiredNotification ? (byte) 1 : 0));
        dest.writeString(this.cardDesign != null ? this.cardDesign.logoUrl : null);
        dest.writeByte((this.canLock ? (byte) 1 : 0));
        dest.writeByte((this.canUnlock ? (byte) 1 : 0));
    }

    public static class CardDesign {
        public String logoUrl;

        public CardDesign(String logoUrl) {
            this.logoUrl = logoUrl;
        }
    }

    /**
     * Each status carries a string resource id for its display title.
     */
    public enum Status implements Parcelable {
        WORK(R.string.corp_card_status_work),
        BLOCK(R.string.corp_card_status_block),
        NOT_ACTIVATED(R.string.corp_card_status_not_activated),
        EXPIRED(R.string.corp_card_status_expired),
        REISSUE(R.string.corp_card_status_reissue),
        CLOSED(R.string.corp_card_status_close),;

        public int title;
        Status(int title) {
            this.title = title;
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel in) {
                // Decoding relies on ordinal, so reordering or inserting constants changes what an
                // already written parcel decodes to; an index outside 0..5 throws
                // ArrayIndexOutOfBoundsException.
                return Status.values()[in.readInt()];
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }
}
