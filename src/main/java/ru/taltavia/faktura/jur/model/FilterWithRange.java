/*
 * Exposes a from bound and a to bound as text, and an exact-match flag.
 */
package ru.taltavia.faktura.jur.model;

public abstract class FilterWithRange {
    public abstract String getFromValue();

    public abstract String getToValue();

    public abstract boolean isExactValue();
}
