/*
 * Describes the outcome of an action on a free-form document for a confirmation screen. The
 * document name is the headline value, the title string is picked from the action, and the
 * property list adds the current organization when one is set. It extends ConfirmationInfo, so the
 * action and tag live in the parent and are parcelled by it before documentName. Parcel writing
 * and the Parcel constructor must keep the same field order.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Информация после действия со свободным документом.
 */
public class FreeDocConfirmationInfo extends ConfirmationInfo {

    public String documentName;

    public FreeDocConfirmationInfo(String documentName, Action action, String tag) {
        super(action, tag);
        this.documentName = documentName;
    }

    @Override
    public String getConfirmInfo(Context context) {
        return documentName;
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.document);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        String confirmedTitle;
        // Each of the four listed actions maps to its own title; any other action falls back to
        // the generic completed-document title.
        switch (action) {
            case SEND: {
                confirmedTitle = context.getString(R.string.free_doc_sent);
            } break;

            case SIGN: {
                confirmedTitle = context.getString(R.string.free_doc_signed);
            } break;

            case SAVE: {
                confirmedTitle = context.getString(R.string.free_doc_saved);
            } break;

            case DELETE: {
                confirmedTitle = context.getString(R.string.free_doc_deleted);
            } break;

            default: {
                confirmedTitle = context.getString(R.string.doc_complete);
            }
        }
        return confirmedTitle;
    }

    @Override
    public String getConfirmedHint(Context context) {
        return null;
    }

    /**
     * Builds the rows shown under the confirmation. With a current organization the list has two
     * rows, the organization name and then the document name; without one it has only the document
     * row.
     */
    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        ArrayList<PropsInfo> confirmedProps = new ArrayList<>();

        Organization organization = BanksHelper.getCurrentOrganization();
        if (organization != null) {
            confirmedProps.add(new PropsInfo(R.string.account_props_org_title, organization.name));
        }

        confirmedProps.add(new PropsInfo(R.string.document, documentName));

        return confirmedProps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, matching super(in) in the Parcel constructor, so
        // documentName is read back from the right position.
        super.writeToParcel(dest, flags);
        dest.writeString(documentName);
    }

    public static final Parcelable.Creator<FreeDocConfirmationInfo> CREATOR = new Parcelable.Creator<FreeDocConfirmationInfo>() {
        @Override
        public FreeDocConfirmationInfo createFromParcel(Parcel source) {
            return new FreeDocConfirmationInfo(source);
        }

        @Override
        public FreeDocConfirmationInfo[] newArray(int size) {
            return new FreeDocConfirmationInfo[size];
        }
    };

    public FreeDocConfirmationInfo(Parcel in) {
        super(in);
        documentName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
