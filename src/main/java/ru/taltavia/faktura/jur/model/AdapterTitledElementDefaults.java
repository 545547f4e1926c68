/*
 * Default equalByTag for titled list elements: a tag matches only when it is a non-null
 * AdapterTitledElement with the same title resource id.
 */
package ru.taltavia.faktura.jur.model;

final public class AdapterTitledElementDefaults {
    public static boolean equalByTag(AdapterTitledElement element, Object tag) {
        if (tag == null) {
            return false;
        }

        if (!(tag instanceof AdapterTitledElement)) {
            return false;
        }

        final AdapterTitledElement other = (AdapterTitledElement) tag;
        // Ids are compared as ints, so identical text under two ids counts as two groups.
        return other.getTitle() == element.getTitle();
    }
}
