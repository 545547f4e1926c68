package ru.taltavia.faktura.jur.model.forms;

/**
 * Combobox choice with a picture. Parceled as a plain SelectItem (Field reads its values with
 * SelectItem.CREATOR), so the picture is not kept.
 */
public class SelectPictureItem extends SelectItem {
    public String pictureUrl;

    /**
     * Built by Gson only.
     */
    private SelectPictureItem() {
        super(null, null);
    }
}
