package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;

/**
 * Radio button choice that shows or hides other fields of the form when selected. Parceled as a
 * plain SelectItem (Field reads its values with SelectItem.CREATOR), so the actions are not kept.
 */
public class SelectActionItem extends SelectItem {
    public ArrayList<SelectAction> actions;

    /**
     * Built by Gson only.
     */
    private SelectActionItem() {
        super(null, null);
    }
}
