package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * Realm row for one picture. Without a primary key, identical pictures are not merged and each
 * write adds a row.
 */
@RealmClass
public class CachedPicture implements RealmModel {

    public String url;
    public int width;
    /**
     * The vertical dimension is stored in length; there is no height field.
     */
    public int length;
    public String description;
    /**
     * An int with no range check; 0 is the default when unset.
     */
    public int priority;

    public String a() {
        return url;
    }

    public void a(String url) {
        this.url = url;
    }

    public int b() {
        return width;
    }

    public void a(int width) {
        this.width = width;
    }

    public int c() {
        return length;
    }

    public void b(int length) {
        this.length = length;
    }

    public String d() {
        return description;
    }

    public void b(String description) {
        this.description = description;
    }

    public int e() {
        return priority;
    }

    public void c(int priority) {
        this.priority = priority;
    }
}
