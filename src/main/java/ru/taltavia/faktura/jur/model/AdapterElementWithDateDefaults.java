/*
 * Default equalByTag for day-grouped list elements: a tag matches only when it is another
 * AdapterElementWithDate whose date TimeUtils.isSameDay puts on the same day.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.utils.TimeUtils;

final public class AdapterElementWithDateDefaults {
    public static boolean equalByTag(AdapterElementWithDate element, Object tag) {
        // A null or undated tag never matches.
        if (tag == null) {
            return false;
        }

        if (!(tag instanceof AdapterElementWithDate)) {
            return false;
        }

        final AdapterElementWithDate other = (AdapterElementWithDate) tag;
        return TimeUtils.isSameDay(other.getDate(), element.getDate());
    }
}
