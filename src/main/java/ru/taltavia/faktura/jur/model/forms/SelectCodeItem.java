package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;

/**
 * Найденный код (КБК, ОКТМО): id is the code itself, name its description.
 */
public class SelectCodeItem extends SelectItem {

    /**
     * Built by Gson only.
     */
    private SelectCodeItem() {
        super(null, null);
    }

    /**
     * The code followed by its description, if any.
     */
    @Override
    public String getDisplayName(Context context) {
        return TextUtils.isEmpty(name) ? id : id + " " + name;
    }

    /**
     * The field holds the code alone.
     */
    @Override
    public String getDisplayedValue(Context context) {
        return id;
    }
}
