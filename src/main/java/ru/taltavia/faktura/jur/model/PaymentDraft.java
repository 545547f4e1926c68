/*
 * Stores a saved, unsent payment form: its type, the mode flags, the chosen payee search result
 * type and the list of key/value fields for the server. It round-trips through a compact JSON
 * object with short keys and through a Parcel. It hands its values to the form code through the
 * FormParameters methods. Equality and hash code depend only on id, so two drafts with the same id
 * count as equal whatever their content.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormParameters;

/**
 * Черновик для формы оплаты.
 */
public class PaymentDraft implements Parcelable, FormParameters {
    /**
     * An alternation of field key names with no anchors: matches() needs a whole key equal to one
     * name, while find() would also hit longer keys that contain one.
     */
    public static final Pattern FIELDS_PATTERN =
            Pattern.compile("payeeId|payee|payeeInn|payeeKpp|payeeAccount|payeeBankId|uip|purpose" +
                    "|hauExecutorAccountNumber|hauExecutorDocNumber|hauOrderId|hauServiceCode|hauUnifiedAccountNumber");

    public int id;
    public long lastModified;
    public boolean isNewContragent;
    public String searchPayeeResultType;
    public PaymentType type;
    public boolean isNewKbk;
    public boolean isNewOktmo;

    public List<FieldToServer> requestValues;

    public PaymentDraft() {
    }

    public PaymentDraft(PaymentType type) {
        this.type = type;
    }

    public static PaymentDraft fromJson(JSONObject json) throws JSONException {
        PaymentDraft draft = new PaymentDraft();
        draft.id = json.getInt("id");
        // Optional keys fall back to defaults: lm to 0 and in, ik and io to false. optString gives
        // an empty string, not null, when sprt is missing.
        draft.lastModified = json.optLong("lm", 0);
        draft.isNewContragent = json.optBoolean("in", false);
        // id, pt and rv are required, and getInt, getString or getJSONObject throws JSONException
        // if one is missing. An unknown pt name leaves type null.
        draft.type = PaymentType.getByName(json.getString("pt"));
        draft.isNewKbk = json.optBoolean("ik");
        draft.isNewOktmo = json.optBoolean("io");
        draft.searchPayeeResultType = json.optString("sprt");

        JSONObject rv = json.getJSONObject("rv");
        Iterator<String> keysIter = rv.keys();
        draft.requestValues = new ArrayList<>(rv.length());
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            // Each rv entry becomes one FieldToServer, with every value read as a string.
            String value = rv.getString(key);
            draft.requestValues.add(new FieldToServer(key, value));
        }

        return draft;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("lm", lastModified);
        result.put("in", isNewContragent);
        // type must be non-null here, and requestValues must be non-null for the loop below, or
        // serialization stops with a NullPointerException.
        result.put("pt", type.name());
        result.put("ik", isNewKbk);
        result.put("io", isNewOktmo);
        result.put("sprt", searchPayeeResultType);
        JSONObject rv = new JSONObject();
        for (FieldToServer f : requestValues)
            rv.put(f.reqKey, f.value);
        result.put("rv", rv);

        return result;
    }

    @Override
    public boolean isNewContragentSelected() {
        // Always false, whatever isNewContragent holds; that flag is reported through
        // isNewContragentMode instead.
        return false;
    }

    @Override
    public boolean isNewKbkMode() {
        return isNewKbk;
    }

    @Override
    public boolean isNewOktmoMode() {
        return isNewOktmo;
    }

    @Override
    public boolean isNewContragentMode() {
        return isNewContragent;
    }

    @Override
    public List<FieldToServer> getFields() {
        return requestValues;
    }

    @Override
    public String getSearchPayeeResultType() {
        return searchPayeeResultType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || PaymentDraft.class != o.getClass()) return false;

        final PaymentDraft that = (PaymentDraft) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the high 16 bits of id into the low ones. This stays consistent with equals
        // because both use only id.
        return id ^ (id >>> 16);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (isNewContragent ? 1 : 0));
        dest.writeByte((byte) (isNewKbk ? 1 : 0));
        dest.writeByte((byte) (isNewOktmo ? 1 : 0));
        dest.writeString(searchPayeeResultType);
        // The type travels as its enum name, and null is preserved. The write order here must
        // match the Parcel constructor field for field.
        dest.writeString(type == null ? null : type.name());
        dest.writeTypedList(requestValues);
    }

    public PaymentDraft(final Parcel in) {
        this.id = in.readInt();
        this.lastModified = in.readLong();
        this.isNewContragent = in.readByte() == 1;
        this.isNewKbk = in.readByte() == 1;
        this.isNewOktmo = in.readByte() == 1;
        this.searchPayeeResultType = in.readString();
        this.type = PaymentType.getByName(in.readString());
        requestValues = in.createTypedArrayList(FieldToServer.CREATOR);
    }

    public static final Creator<PaymentDraft> CREATOR = new Creator<PaymentDraft>() {
        @Override
        public PaymentDraft createFromParcel(final Parcel source) {
            return new PaymentDraft(source);
        }

        @Override
        public PaymentDraft[] newArray(final int size) {
            return new PaymentDraft[size];
        }
    };
}
