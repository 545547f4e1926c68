/*
 * A form description made of its list of fields, a payment type, a signature availability string
 * and a document type id, passed through a Parcel in a fixed order. LIST_TYPE is the generic
 * field-list type that FieldDeserializer handles. That deserializer converts each JSON object with
 * the default Field mapping, then patches the date format, the default value and type-specific
 * value lists.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.SearchType;

public class Form implements Parcelable {
	public ArrayList<Field> fields;
	public PaymentType paymentType;
	public String signatureAvailability;
	public long documentTypeId;

	public Form(Parcel in) {
		fields = in.createTypedArrayList(Field.CREATOR);
		// The payment type is written by its enum name and looked up again by name on read.
		paymentType = PaymentType.getByName(in.readString());
		signatureAvailability = in.readString();
		documentTypeId = in.readLong();
	}

	public static final Creator<Form> CREATOR = new Creator<Form>() {
		@Override
		public Form createFromParcel(Parcel in) {
			return new Form(in);
		}

		@Override
		public Form[] newArray(int size) {
			return new Form[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(fields);
		dest.writeString(paymentType == null ? null : paymentType.name());
		dest.writeString(signatureAvailability);
		dest.writeLong(documentTypeId);
	}

	public static final Type LIST_TYPE = new TypeToken<ArrayList<Field>>() {
	}.getType();

	public static class FieldDeserializer implements JsonDeserializer<ArrayList<Field>> {
		@Override
		public ArrayList<Field> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			ArrayList<Field> fields = new ArrayList<>();
			JsonArray array = null;
			// Any JSON that is not an array yields an empty list rather than an error.
			if (json instanceof JsonArray) {
				array = json.getAsJsonArray();
			}
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					// Each array element is expected to be a JSON object; getAsJsonObject throws
					// for anything else.
					JsonObject o = array.get(i).getAsJsonObject();
					Field f = context.deserialize(o, Field.class);
					if (f != null) {
						if (f.type == Field.Type.DATE && f.dateFormat == null) {
							// DATE fields that arrive without a format get the default
							// day.month.year pattern, for example 05.03.2024.
							f.dateFormat = "dd.MM.yyyy";
						}
						// The model field is bound to "custom_defaultValue", so the raw
						// "defaultValue" key is read here. An object becomes a typed entry chosen
						// by lookupMethod, and any other non-null value becomes a string.
						JsonElement defaultValueJE = o.get("defaultValue");
						if (defaultValueJE != null && !defaultValueJE.isJsonNull()) {
							if (defaultValueJE instanceof JsonObject) {
								// SearchType.getType maps the lookup method to the concrete class
								// for deserializing the default entry.
								Type actualType = SearchType.getType(f.lookupMethod);
								f.defaultEntry = context.deserialize(defaultValueJE, actualType);
							} else {
								f.defaultValue = defaultValueJE.getAsString();
							}
						}
						// Radio-button values are deserialized a second time as SelectActionItem,
						// replacing the list that the default mapping produced.
						if (f.type == Field.Type.RADIOBUTTON) {
							Type actualType = new TypeToken<ArrayList<SelectActionItem>>() {
							}.getType();
							JsonElement valuesJE = o.get("values");
							f.values = context.deserialize(valuesJE, actualType);
						}
						// Picture combobox values are likewise re-read as SelectPictureItem.
						if (f.type == Field.Type.COMBOBOX_WITH_PICTURE) {
							Type actualType = new TypeToken<ArrayList<SelectPictureItem>>() {
							}.getType();
							JsonElement valuesJE = o.get("values");
							f.values = context.deserialize(valuesJE, actualType);
						}
						fields.add(f);
					}
				}
			}
			return fields;
		}
	}
}
