/*
 * Form field made of a title and an action button for search-type actions. It always validates and
 * sends the chosen SelectItem to the server as JSON. setField reads the action and action type
 * from the Field, and for the contractor search key it also sets the hint, the search type and the
 * catalog icon. createFieldToServer returns a pair only when both the request key and the JSON
 * value are non-empty, so nothing is sent while selectItem is null.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class ButtonControl extends ValidateControl {
    public ImageButton actionButton;
    public TextView title;
    public boolean isNewItemSelected;
    public SearchType searchType;
    public SelectItem selectItem;
    public ACTION_TYPE actionType;
    public String action;
    public Boolean isNewItemMode;
    public String hint;

    public ButtonControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_title;
    }

    @Override
    public void findViews() {
        title = findViewById(R.id.title);
        actionButton = findViewById(R.id.action_btn);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public FieldToServer createFieldToServer() {
        String key = getReqKey();
        String value = getFakeServerValue();
        // Returns null instead of a field when either part is empty.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) ? new FieldToServer(key, value) : null;
    }

    @Override
    public void setDefValue(String value) {

    }

    @Override
    public String getValue() {
        // There is no plain value; the choice is exposed only through getFakeServerValue.
        return null;
    }

    @Override
    public String getFakeServerValue() {
        if (selectItem == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", selectItem.id);
        // The name is added only for a contractor search, giving {"id":…,"name":…}; any other case
        // sends only the id.
        if (actionType == ACTION_TYPE.SEARCH && searchType == SearchType.CONTRAGENT) {
            jsonObject.addProperty("name", selectItem.getDisplayName(getContext()));
        }
        return jsonObject.toString();
    }

    @Override
    public String getDisplayValue() {
        return title.getText().toString();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    @Override
    public View getFocusableView() {
        return actionButton;
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        action = field.action;
        // Enum.valueOf throws IllegalArgumentException for any actionType other than "SEARCH", and
        // NullPointerException for null.
        actionType = ACTION_TYPE.valueOf(field.actionType);
        title.setText(field.name);
        if ("contragentSearchButton".equals(field.requestKey)) {
            hint = getResources().getString(R.string.form_contractor_search_hint);
            searchType = SearchType.CONTRAGENT;
            actionButton.setImageResource(R.drawable.ic_catalog);
        }
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v -> {

        });
    }

    public enum ACTION_TYPE {
        SEARCH
    }
}
