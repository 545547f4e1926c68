package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.utils.TimeUtils;

final public class AdapterElementWithDateDefaults {
    /**
     * Two elements match only when both dates fall on the same day per TimeUtils. A null tag or a
     * tag of another type never matches.
     */
    public static boolean $default$equalByTag(AdapterElementWithDate _this, Object tag) {
        if (tag == null) {
            return false;
        }

        if (!(tag instanceof AdapterElementWithDate)) {
            return false;
        }

        final AdapterElementWithDate element = (AdapterElementWithDate) tag;
        return TimeUtils.isSameDay(element.getDate(), _this.getDate());
    }
}
