package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

/**
 * Request data to send the document to the server.
 */
public class FreeDocSendRequest extends JsonRequest {

    public Action action;


    /**
     * Public constructor.
     *
     * @param layout        form layout with the document fields
     * @param action        action
     * @param freeDocTypeId document type id
     * @param documentId    document id
     * @param originId      previous document id
     */
    public FreeDocSendRequest(FormLayout layout, Action action, Long freeDocTypeId,
                              Long documentId, Long originId) {
        // Only Action.SAVE goes to the save endpoint. Every other action goes to send, and calling
        // equals on the constant means a null action does not throw here.
        super(Action.SAVE.equals(action)
                ? "json/freedocuments/save"
                : "json/freedocuments/send");
        // The organization and bank ids are read from BanksHelper now, when the request is built,
        // not when it is sent.
        requestObject = new JsonObject();
        requestObject.addProperty("clientId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("documentTypeId", freeDocTypeId);
        requestObject.addProperty("documentId", documentId);
        requestObject.addProperty("prevDocumentId", originId);

        // Each form field becomes one object with requestKey, defaultValue and type, in the order
        // layout.getFields() returns them.
        JsonArray ja = new JsonArray();
        for (FieldToServer field : layout.getFields()) {
            JsonObject jObject = new JsonObject();
            jObject.addProperty("requestKey", field.reqKey);
            jObject.addProperty("defaultValue", field.value);
            jObject.addProperty("type", field.type);

            ja.add(jObject);
        }
        requestObject.add("fields", ja);
        // The action must not be null: parse() and writeToParcel() both call action.name().
        this.action = action;
    }

    /**
     * Constructor for a request by document id.
     *
     * @param action action
     * @param id     document id
     */
    public FreeDocSendRequest(Action action, Long id) {
        super(Action.SAVE.equals(action)
                ? "json/freedocuments/save"
                : "json/freedocuments/send");
        requestObject = new JsonObject();
        requestObject.addProperty("clientId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("documentId", id);
        this.action = action;
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel
     */
    public FreeDocSendRequest(Parcel in) {
        super(in);
        // The action name comes after the superclass state, the same position writeToParcel()
        // writes it in; the two orders must stay in step.
        action = Action.getActionByName(in.readString());
    }

    /**
     * Used to parse a server response.
     *
     * @param response server response
     * @return processed response as a bundle of data
     * @throws JSONException          in case of a parse error
     * @throws CustomRequestException in case of processing error
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle res = new Bundle();
        // Only the action name is returned, so the receiver can tell a save from a send. Nothing
        // is read from the response body beyond the error check.
        res.putString("saved_bundle_data", action.name());
        return res;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written: 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This must stay after super.writeToParcel(), because the Parcel constructor reads the
        // action after the superclass state.
        dest.writeString(action.name());
    }

    /**
     * Rebuilds through the Parcel constructor, so the action is restored along with the superclass
     * state.
     */
    public static final Parcelable.Creator<FreeDocSendRequest> CREATOR = new Parcelable.Creator<FreeDocSendRequest>() {
        @Override
        public FreeDocSendRequest createFromParcel(Parcel in) {
            return new FreeDocSendRequest(in);
        }

        @Override
        public FreeDocSendRequest[] newArray(int size) {
            return new FreeDocSendRequest[size];
        }
    };
}
