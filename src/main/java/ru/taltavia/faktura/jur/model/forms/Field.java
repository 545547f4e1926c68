/*
 * A form field description that Gson fills from JSON and that also travels through an Android
 * Parcel. The Parcel constructor reads every value in exactly the order writeToParcel writes it,
 * so adding or reordering a member means changing both methods together. Nested fields are written
 * and read recursively through this class's own CREATOR. Type and InputType list the enum names a
 * field can carry.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Field implements Parcelable {
	public Type type;
	public InputType inputType;
	public String requestKey;
	public String requestGroupKey;
	public String name;
	public String hint;
	/**
	 * Gson binds this to the JSON key "custom_defaultValue". Form.FieldDeserializer fills it from
	 * the raw "defaultValue" key instead.
	 */
	@SerializedName("custom_defaultValue")
	public String defaultValue;
	@SerializedName("custom_defaultEntry")
	public SelectItem defaultEntry;
	public String lookupMethod;
	public String mask;
	public String dateFormat;
	public int maxLength;
	public boolean readOnly;
	public boolean onChangeEvent;
	public ArrayList<Validator> validators;
	public ArrayList<SelectItem> values;
	public ArrayList<Field> fields;
	public String nonEditableText;
	public String actionType;
	public String action;
	public String nonEditableTextAtTheEnd;
	public String infoUrl;

	public Field(Parcel in) {
		String tmpType = in.readString();
		// unknown names resolve to null
		type = null;
		if (!TextUtils.isEmpty(tmpType)) {
			for (Type t : Type.values()) {
				// For these enums toString returns the constant name, which matches the name()
				// that writeToParcel writes.
				if (tmpType.equals(t.toString())) {
					type = t;
					break;
				}
			}
		}
		String tmpInputType = in.readString();
		inputType = null;
		if (!TextUtils.isEmpty(tmpInputType)) {
			for (InputType t : InputType.values()) {
				if (tmpInputType.equals(t.toString())) {
					inputType = t;
					break;
				}
			}
		}
		requestKey = in.readString();
		requestGroupKey = in.readString();
		name = in.readString();
		hint = in.readString();
		defaultValue = in.readString();
		// The SelectItem class loader is passed so the entry can be rebuilt as whatever Parcelable
		// class was written.
		defaultEntry = in.readParcelable(SelectItem.class.getClassLoader());
		lookupMethod = in.readString();
		mask = in.readString();
		dateFormat = in.readString();
		maxLength = in.readInt();
		// Booleans travel as one byte each, and only the value 1 reads back as true.
		readOnly = in.readByte() == 1;
		onChangeEvent = in.readByte() == 1;
		validators = in.createTypedArrayList(Validator.CREATOR);
		values = in.createTypedArrayList(SelectItem.CREATOR);
		// Child fields are read with this class's CREATOR, so a field can contain a whole subtree
		// of fields.
		fields = in.createTypedArrayList(CREATOR);
		nonEditableText = in.readString();
		actionType = in.readString();
		action = in.readString();
		nonEditableTextAtTheEnd = in.readString();
		infoUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null enum is written as a null string, and the constructor turns that back into null
		// because the string is empty.
		dest.writeString(type == null ? null : type.name());
		dest.writeString(inputType == null ? null : inputType.name());
		dest.writeString(requestKey);
		dest.writeString(requestGroupKey);
		dest.writeString(name);
		dest.writeString(hint);
		dest.writeString(defaultValue);
		dest.writeParcelable(defaultEntry, flags);
		dest.writeString(lookupMethod);
		dest.writeString(mask);
		dest.writeString(dateFormat);
		dest.writeInt(maxLength);
		dest.writeByte((byte) (readOnly ? 1 : 0));
		dest.writeByte((byte) (onChangeEvent ? 1 : 0));
		dest.writeTypedList(validators);
		dest.writeTypedList(values);
		dest.writeTypedList(fields);
		dest.writeString(nonEditableText);
		dest.writeString(actionType);
		dest.writeString(action);
		dest.writeString(nonEditableTextAtTheEnd);
		dest.writeString(infoUrl);
	}

	public static final Creator<Field> CREATOR = new Creator<Field>() {
		@Override
		public Field createFromParcel(Parcel in) {
			return new Field(in);
		}

		@Override
		public Field[] newArray(int size) {
			return new Field[size];
		}
	};

	public enum Type {
		ACCOUNT_SELECT, SUM, SEARCH_FIELD, TEXT, COMBOBOX, CHECKBOX, MASKED_TEXT,
		LABEL, AGREEMENT, DEPOSIT_SELECT, LOAN_SELECT, CARD_SELECT, CONTAINER, SPACE,
		NON_EDITABLE_ZONE_TEXT, BUTTON, RADIOBUTTON, COMBOBOX_WITH_PICTURE, COUNTERBOX, CURRENCYBOX,
		DATE, TEXTBOX, PERIOD, MEMO, MOBILEBOX
	}

	public enum InputType {
		TEXT, MULTILINE_TEXT, DIGIT, PHONE, EMAIL
	}
}
