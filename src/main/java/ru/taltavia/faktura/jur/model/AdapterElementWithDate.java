package ru.taltavia.faktura.jur.model;

/**
 * List element grouped by day: elements whose dates fall on the same day share a date header.
 */
public interface AdapterElementWithDate extends AdapterElement {

    String getDate();

    @Override
    default boolean equalByTag(Object tag) {
        return AdapterElementWithDateDefaults.equalByTag(this, tag);
    }
}
