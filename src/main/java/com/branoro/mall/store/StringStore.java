/*
 * Stores an ordered list of strings as StringEntity rows, with each string's list position as its
 * index. saveAll replaces the whole set and loadAll rebuilds the list in index order. Both work on
 * the Realm passed in, so writes need the caller's write transaction.
 */
package com.branoro.mall.store;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import com.branoro.mall.store.entity.StringEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 仅供字符串列表使用，能自动维护顺序关系
 */
public class StringStore {

    public static List<String> loadAll(Realm realm) {
        List<String> result = new ArrayList<>();

        // Rows are sorted by the index field, which restores the order the list was saved in.
        for (Iterator iterator = realm.where(StringEntity.class).findAll().sort("index", Sort.ASCENDING).iterator(); iterator.hasNext(); ) {
            StringEntity item = (StringEntity) iterator.next();
            String filter = StringEntity.extractValue(item);
            result.add(filter);
        }

        return result;
    }

    /**
     * Always clears first, so a null or empty list leaves the store empty. Position i becomes
     * primary key i: ["a", "b"] is stored as (0, "a") and (1, "b").
     */
    public static void saveAll(Realm realm, List<String> list) {
        clearAll(realm);

        if (list == null || list.isEmpty()) {
            return;
        }

        RealmList<StringEntity> insert = new RealmList<>();

        for (int i = 0; i < list.size(); i++) {
            StringEntity text = StringEntity.create(list.get(i), i, null);
            insert.add(text);
        }

        realm.copyToRealm(insert);
    }

    public static void clearAll(Realm realm) {
        realm.delete(StringEntity.class);
    }

}
