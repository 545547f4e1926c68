package ru.taltavia.faktura.jur.model;

/**
 * List element that can be grouped under a separator. Neighbours whose tags differ are split by a
 * null separator (see AppUtils.addAll).
 */
public interface AdapterElement {

    /**
     * Whether this element belongs to the same group as the given one.
     */
    boolean equalByTag(Object tag);
}
