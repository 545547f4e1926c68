/*
 * Posts a search string to a search endpoint and turns the reply into a list of
 * SelectContragentItem results. getInstance builds the URL from a suffix, sends the text as the
 * input parameter, and records the suffix and the contragent-mode flag. parse later uses these to
 * pick the list element type and the JSON layout to read. The searched text goes back in the
 * result Bundle next to the items, and all three fields are written to and read from a Parcel in
 * the same order.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class SearchRequest extends Request {

    /**
     * The searched value, echoed back in the result Bundle under extra.resultString.
     */
    public String resultString;
    /**
     * Suffix that parse passes to SearchType.getListType to choose the Gson list type.
     */
    public String typeUrl;
    public boolean isNewContragentMode;

    /**
     * Sends value under the caller's key and uses type directly as the URL.
     */
    public SearchRequest(String type, String key, String value) {
        super(type, NetworkConnection.Method.POST);
        appendParameter(key, value);
        resultString = value;
    }

    public static SearchRequest getInstance(String suffixUrl, String id, boolean isNewContragentMode) {
        // For a suffix s, the URL becomes "json/" + s and id is sent under the key input.
        SearchRequest searchRequest = new SearchRequest("json/" + suffixUrl, "input", id);
        searchRequest.typeUrl = suffixUrl;
        searchRequest.isNewContragentMode = isNewContragentMode;
        return searchRequest;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement root = ErrorHandler.processErrors(response);
        Bundle result = new Bundle();
        JsonObject rootObject = root.getAsJsonObject();
        Gson gson = new Gson();
        // In contragent mode the reply is read as two lists, contragentList and
        // externalPayeeDataList, which are tagged by source and merged. Otherwise a single items
        // list is returned as is.
        if (isNewContragentMode) {
            ArrayList<SelectContragentItem> contragentItems = gson.fromJson(
                    rootObject.get("contragentList"), SearchType.getListType(typeUrl));
            setResultType(contragentItems, SelectContragentItem.RESULT_TYPE.CONTRAGENT);

            ArrayList<SelectContragentItem> externalPayeeItems = gson.fromJson(
                    rootObject.get("externalPayeeDataList"), SearchType.getListType(typeUrl));
            setResultType(externalPayeeItems, SelectContragentItem.RESULT_TYPE.EXTERNAL);

            ArrayList<SelectContragentItem> searchItems = new ArrayList<>();
            // Gson yields null when a list key is absent, so each list is added only when present.
            // With both absent, the Bundle holds an empty list.
            if (contragentItems != null)
                searchItems.addAll(contragentItems);
            if (externalPayeeItems != null)
                searchItems.addAll(externalPayeeItems);

            result.putParcelableArrayList("extra.result", searchItems);
            result.putString("extra.resultString", resultString);
        } else {
            // No null check is made here, so a missing items key stores null under extra.result.
            result.putParcelableArrayList("extra.result",
                    gson.fromJson(rootObject.get("items"), SearchType.getListType(typeUrl)));
            result.putString("extra.resultString", resultString);
        }
        return result;
    }

    /**
     * Marks every item with the given source so callers can tell contragent hits from external
     * payee hits once the lists are merged. A null list is ignored.
     */
    public final void setResultType(List<SelectContragentItem> itemList, SelectContragentItem.RESULT_TYPE type) {
        if (itemList == null) return;
        for (SelectContragentItem item : itemList) {
            item.searchResultType = type;
        }
    }

    public static final Parcelable.Creator<SearchRequest> CREATOR = new Parcelable.Creator() {
        @Override
        public SearchRequest createFromParcel(Parcel source) {
            return new SearchRequest(source);
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them after the base state.
     * Changing one without the other restores the wrong values.
     */
    public SearchRequest(Parcel source) {
        super(source);
        resultString = source.readString();
        typeUrl = source.readString();
        isNewContragentMode = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(resultString);
        dest.writeString(typeUrl);
        // The boolean is stored as one byte, 1 for true and 0 for false, matching the != 0 test on
        // read.
        dest.writeByte((byte) (isNewContragentMode ? 1 : 0));
    }
}
