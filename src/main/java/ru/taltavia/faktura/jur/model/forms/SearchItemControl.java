/*
 * A clickable text field whose value comes from a search screen opened on click. The chosen
 * entry's id is stored as a tag on the value view and its name as the view's text. getValue
 * prefers that tag. getFakeServerValue turns the tag into raw text, a JSON id and name object, or
 * a serialized contragent item, and createFieldToServer sends that result. The url from setField
 * decides the search screen, the class a JSON default is parsed into, and the payload format.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.SearchContragentFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;

public class SearchItemControl extends ClickableTextboxControl {
    /**
     * When true, validate passes without running the parent's checks.
     */
    public boolean skipValidation;
    public String searchPayeeResultType;
    public String url;
    /**
     * When true, getFakeServerValue sends the displayed text instead of JSON.
     */
    public boolean useRawValue;
    public SelectItem selectItem;
    public SelectItem defaultEntry;
    public Boolean isNewItemMode;
    public boolean isNewItemSelected;

    public SearchItemControl(Context context) {
        super(context);
    }

    public String getSearchPayeeResultType() {
        return searchPayeeResultType;
    }

    @Override
    public boolean validate() {
        return skipValidation || super.validate();
    }

    @Override
    public String getValue() {
        String tag = (String) value.getTag(R.id.tag_req_key);
        // Without an id tag the visible text is the value, for example text that was set without a
        // lookup.
        return (tag == null) ? value.getText().toString() : tag;
    }

    @Override
    public String getFakeServerValue() {
        // Without an id tag nothing is sent, even if text is shown.
        if (value.getTag(R.id.tag_req_key) == null) {
            return null;
        } else if (useRawValue) {
            return value.getText().toString();
        } else {
            JsonObject jsonObject = new JsonObject();
            String id = (String) value.getTag(R.id.tag_req_key);
            // An empty id is left out of the JSON object.
            if (!TextUtils.isEmpty(id)) {
                jsonObject.addProperty("id", id);
            }
            if (SearchType.getByUrl(url) == SearchType.CONTRAGENT) {
                SelectContragentItem selectContragentItem = (SelectContragentItem) selectItem;
                // A contragent search result of any type other than CONTRAGENT is sent whole as
                // its Gson serialization, not as an id and name pair.
                if ((selectContragentItem != null) &&
                        (selectContragentItem.searchResultType !=
                        SelectContragentItem.RESULT_TYPE.CONTRAGENT)) {
                    return new Gson().toJson(selectContragentItem, SelectContragentItem.class);
                }
                // The name comes from the stored item, or from the visible text when none is
                // stored; lookups that are not contragent lookups send only the id, for example
                // {"id":"42"}.
                jsonObject.addProperty("name", (selectItem == null) ? value.getText().toString() :
                        selectItem.getDisplayName(getContext()));
            }
            return jsonObject.toString();
        }
    }

    @Override
    public FieldToServer createFieldToServer() {
        String reqKey = getReqKey();
        // The built payload is sent, not getValue; a missing key or an empty payload makes the
        // control send nothing.
        String value = getFakeServerValue();
        if (!TextUtils.isEmpty(reqKey) && !TextUtils.isEmpty(value)) {
            return new FieldToServer(reqKey, value);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The INN payee search key opens the contragent search screen, with the url, hint and
        // control id passed as arguments; any other key opens the generic search screen for the
        // url's SearchType.
        if ("payeeSearchByInn".equals(getReqKey())) {
            String url = this.url;
            String n = getHint();
            int controlId = getId();

            Fragment fragment = new SearchContragentFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("n", n);
            args.putInt("controlId", controlId);
            fragment.setArguments(args);

            this.fragment.innerClick(fragment);

        } else {
            SearchType searchType = SearchType.getByUrl(this.url);
            SearchItemFragment fragment = SearchItemFragment.newInstance(url, getHint(),
                    searchType, getId());
            this.fragment.innerClick(fragment);
        }
    }

    @Override
    public void setDefValue(String value) {
        this.defValue = value;
        // A defaultEntry from the field definition wins over the passed string; otherwise the
        // string is parsed as JSON into the class that SearchType.getType(url) gives.
        if (defaultEntry != null) {
            this.value.setTag(R.id.tag_req_key, defaultEntry.id);
            this.value.setText(defaultEntry.getDisplayName(getContext()));
        } else if (!TextUtils.isEmpty(value)) {
            defaultEntry = new Gson().fromJson(value, SearchType.getType(url));
            if (defaultEntry != null) {
                this.value.setTag(R.id.tag_req_key, defaultEntry.id);
                this.value.setText(defaultEntry.getDisplayName(getContext()));
            }
        }
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        // url must be set before setDefValue parses a JSON default, because it chooses the target
        // class.
        url = field.lookupMethod;
        defaultEntry = field.defaultEntry;
        // Longer display names can wrap to four lines.
        value.setMaxLines(4);
    }
}
