/*
 * Group of NamedItem entries under an id and a name, with an optional subtitle. Equality and hash
 * use only groupId and groupName, so subtitle and items never affect them. Items can be added one
 * at a time or through the list that getItems returns.
 */
package com.branoro.mall.base.ui.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {
    protected String groupId;
    protected String groupName;
    protected String subtitle;
    /**
     * getItems returns this list itself, so changes made through it change the group.
     */
    protected List<NamedItem> items = new ArrayList<>();

    /**
     * The id and name are the group's identity; subtitle starts null and items start empty.
     */
    public CategoryGroup(@NonNull String groupId, @NonNull String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void addItem(@NonNull NamedItem item) {
        items.add(item);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<NamedItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj != null) && (getClass() == obj.getClass())) {
            CategoryGroup rhs = (CategoryGroup) obj;
            // Null-aware comparison: two null ids count as equal, a null and a non-null id do not.
            if (groupId != null ? !groupId.equals(rhs.groupId) : rhs.groupId != null) {
                return false;
            } else if (groupName != null ? !groupName.equals(rhs.groupName)
                    : rhs.groupName != null) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = groupId != null ? groupId.hashCode() : 0;
        // Matches equals: ids hashing to 7 and names hashing to 3 give 31 * 7 + 3 = 220; a null
        // field counts as 0.
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        return result;
    }
}
