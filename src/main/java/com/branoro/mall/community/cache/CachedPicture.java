package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.p;

/**
 * Realm row for one picture. Without a primary key, identical pictures are not merged and each
 * write adds a row.
 */
@RealmClass
public class CachedPicture implements p, RealmModel {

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

    @Override
    public String a() {
        return url;
    }

    @Override
    public void a(String url) {
        this.url = url;
    }

    @Override
    public int b() {
        return width;
    }

    @Override
    public void a(int width) {
        this.width = width;
    }

    @Override
    public int c() {
        return length;
    }

    @Override
    public void b(int length) {
        this.length = length;
    }

    @Override
    public String d() {
        return description;
    }

    @Override
    public void b(String description) {
        this.description = description;
    }

    @Override
    public int e() {
        return priority;
    }

    @Override
    public void c(int priority) {
        this.priority = priority;
    }
}
