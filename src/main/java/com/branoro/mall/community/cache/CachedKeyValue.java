package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.j;

/**
 * Realm string key/value row. Writing an existing key replaces its value.
 */
@RealmClass
public class CachedKeyValue implements j, RealmModel {

    /**
     * The primary key is a String, so keys are compared exactly, including case.
     */
    @PrimaryKey
    public String key;
    public String value;

    @Override
    public String a() {
        return key;
    }

    @Override
    public void a(String key) {
        this.key = key;
    }

    @Override
    public String b() {
        return value;
    }

    @Override
    public void b(String value) {
        this.value = value;
    }
}
