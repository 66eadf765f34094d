/*
 * Serializable id and name pair whose identity is the id alone.
 */
package com.branoro.mall.base.ui.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class NamedItem implements Serializable {
    protected int itemId;
    protected String name;

    public NamedItem(int itemId, @NonNull String name) {
        this.itemId = itemId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj != null) && (getClass() == obj.getClass())) {
            NamedItem rhs = (NamedItem) obj;
            // Only itemId is compared: items with the same id and different names are equal.
            return itemId == rhs.itemId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The id serves as its own hash, consistent with equals.
        return itemId;
    }
}
