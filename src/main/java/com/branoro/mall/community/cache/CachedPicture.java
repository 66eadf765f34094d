/*
 * Realm record for one picture: its URL, width, length, description and an int priority.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * It has no primary key, so every saved copy is a separate row, even when two copies share the
 * same url.
 */
@RealmClass
public class CachedPicture implements RealmModel {

    public String url;
    public int width;
    /**
     * Pairs with width as the second dimension; TopicJsonParser reads the same-named JSON key
     * nLength into Picture.height.
     */
    public int length;
    public String description;
    public int priority;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
