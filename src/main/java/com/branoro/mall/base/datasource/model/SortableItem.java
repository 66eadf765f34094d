package com.branoro.mall.base.datasource.model;

import java.io.Serializable;

/**
 * Serializable item ordered by name, with a selected flag that plays no part in ordering.
 */
public class SortableItem implements Serializable, Comparable {

    public String name;
    public String code;
    public boolean selected = false;

    /**
     * Uses String.compareTo, so a null name on either side throws NullPointerException.
     */
    public int compareByName(SortableItem other) {
        return name.compareTo(other.name);
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable cast means comparing with anything other than a SortableItem throws
        // ClassCastException.
        return compareByName((SortableItem) o);
    }
}
