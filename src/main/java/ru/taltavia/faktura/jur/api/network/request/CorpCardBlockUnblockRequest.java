/*
 * Builds a POST to json/card/blockUnblock carrying the account, the card id, the block flag, the
 * reason code and the free-text info. The action is not sent to the server. It is kept only to be
 * returned in the result bundle under saved_bundle_data and to survive parcelling, so a successful
 * answer reports whichever action the caller passed in.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Blocks or unblocks a corporate card for the chosen reason.
 */
public class CorpCardBlockUnblockRequest extends Request {

    public Action action;

    public CorpCardBlockUnblockRequest(long accountId, String additionalInfo, boolean block, long reasonCode, String cardId, Action action) {
        super("json/card/blockUnblock", NetworkConnection.Method.POST);
        appendParameter("accountId", accountId);
        appendParameter("corpCardId", cardId);
        // True asks for a block and false for an unblock; both go to the same endpoint.
        appendParameter("block", block);
        appendParameter("reasonCode", reasonCode);
        appendParameter("additionalInfo", additionalInfo);
        // Must not be null, since parse and writeToParcel both call action.name().
        this.action = action;
    }

    /**
     * The listener reads the finished action back by name.
     */
    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // A thrown error skips the bundle, so the action is reported only for an answer that
        // passes the check.
        ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        result.putString("saved_bundle_data", action.name());
        return result;
    }

    /**
     * The action follows the base state, as the Parcel constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action.name());
    }

    public CorpCardBlockUnblockRequest(Parcel in) {
        super(in);
        action = Action.getActionByName(in.readString());
    }

    public static final Parcelable.Creator<CorpCardBlockUnblockRequest> CREATOR = new Parcelable.Creator<CorpCardBlockUnblockRequest>() {
        @Override
        public CorpCardBlockUnblockRequest createFromParcel(Parcel in) {
            return new CorpCardBlockUnblockRequest(in);
        }

        @Override
        public CorpCardBlockUnblockRequest[] newArray(int size) {
            // newArray gives an array of nulls for the Parcelable framework to fill.
            return new CorpCardBlockUnblockRequest[size];
        }
    };
}
