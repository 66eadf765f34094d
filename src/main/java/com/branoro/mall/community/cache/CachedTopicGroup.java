/*
 * Realm object that stores an ordered list of topics under one string key.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.CachedTopicGroupRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedTopicGroup extends RealmObject implements CachedTopicGroupRealmProxyInterface {

    @PrimaryKey
    public String key;

    public RealmList<CachedTopic> topics;

    /**
     * The accessor methods read and write the fields directly; topics has only a getter, so the
     * list is changed in place.
     */
    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public RealmList realmGet$topics() {
        return topics;
    }
}
