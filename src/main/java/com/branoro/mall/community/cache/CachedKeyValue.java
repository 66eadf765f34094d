/*
 * Realm record that stores one string value under a unique string key; Realm keeps one row per
 * key, so writing the same key again targets the existing row.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedKeyValue implements RealmModel {

    @PrimaryKey
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
