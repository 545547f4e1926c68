/*
 * Models one field of a free-form document, which may hold nested fields, and turns server JSON
 * into that tree. The nested Deserializer reads the JSON type and then does one of three things:
 * keeps a struct's children, collapses a deposit, credit or account block into one display string,
 * or copies code, name and value as they stand. The Parcelable part passes name, value and child
 * fields between Android components. LIST_TYPE gives Gson the generic list type for recursive
 * child parsing.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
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

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Свободный документ: поле
 */

public class FreeDocField implements Parcelable {

    /**
     * Gson needs this TypeToken to deserialize an ArrayList of FreeDocField, because the element
     * type is erased at runtime.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocField>>() {
    }.getType();

    public String code;
    public String name;
    public String value;
    public ArrayList<FreeDocField> fields;

    public FreeDocField() {

    }

    /**
     * Reads name, value and the child list in the order writeToParcel writes them; children are
     * recreated recursively through CREATOR.
     */
    public FreeDocField(Parcel in) {
        name = in.readString();
        value = in.readString();
        fields = in.createTypedArrayList(FreeDocField.CREATOR);
    }

    public static final Creator<FreeDocField> CREATOR = new Creator<FreeDocField>() {
        @Override
        public FreeDocField createFromParcel(Parcel in) {
            return new FreeDocField(in);
        }

        @Override
        public FreeDocField[] newArray(int size) {
            return new FreeDocField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeTypedList(fields);
    }

    /**
     * Converts one JSON object into a FreeDocField according to its type value, which is compared
     * without regard to case; any element that is not an object yields null.
     */
    public static class Deserializer implements JsonDeserializer<FreeDocField> {

        @Override
        public FreeDocField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonObject) {
                JsonObject jsonObject = json.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();

                FreeDocField freeDocField;
                // A struct keeps only its parsed children; its name, code and value stay null.
                if ("STRUCT".equalsIgnoreCase(type)) {
                    freeDocField = new FreeDocField();
                    if (jsonObject.has("fields")) {
                        JsonArray fieldsArray = jsonObject.getAsJsonArray("fields");
                        freeDocField.fields = context.deserialize(fieldsArray, LIST_TYPE);
                    }
                } else if ("DEPOSIT_ALL".equalsIgnoreCase(type)
                        || "DEPOSIT_ACTIVE".equalsIgnoreCase(type)
                        || "CREDIT_ALL".equalsIgnoreCase(type)
                        || "CREDIT_ACTIVE".equalsIgnoreCase(type)) {
                    // Deposit and credit blocks are flattened. The child fields are read only to
                    // build value, and the children themselves are not stored in fields.
                    freeDocField = new FreeDocField();
                    freeDocField.name = jsonObject.get("name").getAsString();
                    if (jsonObject.has("fields")) {
                        JsonArray fieldsArray = jsonObject.getAsJsonArray("fields");
                        ArrayList<FreeDocField> fields = context.deserialize(fieldsArray, LIST_TYPE);
                        String contractNumber = null;
                        String contractDate = null;
                        String contractName = null;
                        // Child fields are matched by code, ignoring case; if a code repeats, the
                        // last one wins. Code is set only by the default branch below, so this
                        // lookup relies on the children having been parsed that way.
                        for (FreeDocField field : fields) {
                            if ("doc_num".equalsIgnoreCase(field.code)) {
                                contractNumber = field.value;
                            } else if ("doc_date".equalsIgnoreCase(field.code)) {
                                contractDate = field.value;
                            } else if ("product_name".equalsIgnoreCase(field.code)) {
                                contractName = field.value;
                            }
                        }

                        // A contract line is added when either the number or the date is present.
                        // For children with a product name, a number and no date, value becomes
                        // the product name and the formatted contract line joined by a newline,
                        // with null passed for the date.
                        if (contractNumber != null || contractDate != null) {
                            Context applicationContext = FakturaApp.getContext();
                            contractName = AppUtils.joinWith(
                                    "\n",
                                    contractName,
                                    applicationContext.getString(R.string.deposit_contract_number, contractNumber, contractDate)
                            );
                        }

                        freeDocField.value = contractName;
                    }
                } else if ("ACC_ALL".equalsIgnoreCase(type) || "ACC_CARD".equalsIgnoreCase(type)) {
                    freeDocField = new FreeDocField();
                    freeDocField.name = jsonObject.get("name").getAsString();
                    if (jsonObject.has("fields")) {
                        JsonArray fieldsArray = jsonObject.getAsJsonArray("fields");
                        ArrayList<FreeDocField> fields = context.deserialize(fieldsArray, LIST_TYPE);
                        // Unlike the deposit branch, these start as empty strings, so an absent
                        // name or number reaches joinWith as an empty string rather than null.
                        String accountNumber = "";
                        String accountName = "";

                        for (FreeDocField field : fields) {
                            if ("acc_name".equalsIgnoreCase(field.code) || "acc_c_name".equalsIgnoreCase(field.code)) {
                                accountName = field.value;
                            } else if ("acc_number".equalsIgnoreCase(field.code) || "acc_c_number".equalsIgnoreCase(field.code)) {
                                // The mask lays the account number out in groups of five, three,
                                // one, four, seven and five characters separated by non-breaking
                                // spaces, so the layout does not break lines at those spaces.
                                accountNumber = AppUtils.mask(field.value, "#####\u00A0###\u00A0#\u00A0####\u00A0#######\u00A0#####", true);
                            }
                        }

                        // The masked number comes before the account name, and each sits on its
                        // own line.
                        freeDocField.value = AppUtils.joinWith("\n", accountNumber, accountName);
                    }
                } else {
                    freeDocField = new FreeDocField();

                    // Any other type is copied key by key. A missing key and an explicit JSON null
                    // both give null, which avoids calling getAsString on a JsonNull.
                    if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
                        freeDocField.code = jsonObject.get("code").getAsString();
                    } else {
                        freeDocField.code = null;
                    }

                    if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                        freeDocField.name = jsonObject.get("name").getAsString();
                    } else {
                        freeDocField.name = null;
                    }

                    if (jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
                        freeDocField.value = jsonObject.get("value").getAsString();
                    } else {
                        freeDocField.value = null;
                    }
                }

                return freeDocField;
            }

            // Arrays, primitives and JSON null all end here as a null field.
            return null;
        }
    }
}
