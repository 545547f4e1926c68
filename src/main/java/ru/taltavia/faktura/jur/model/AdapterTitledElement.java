package ru.taltavia.faktura.jur.model;

/**
 * List element grouped under a title: elements with the same title string resource share a
 * header.
 */
public interface AdapterTitledElement extends AdapterElement {

    /**
     * String resource id of the group title.
     */
    int getTitle();

    @Override
    default boolean equalByTag(Object tag) {
        return AdapterTitledElementDefaults.equalByTag(this, tag);
    }
}
