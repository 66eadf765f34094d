/*
 * A Realm row holding one string and its list position. create fills either a given entity or a
 * new one, and extractValue reads the string back.
 */
package com.branoro.mall.store.entity;

import android.support.annotation.NonNull;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class StringEntity implements RealmModel {

    /**
     * Primary key, so at most one row exists per position.
     */
    @PrimaryKey
    public int index;
    public String value;

    @NonNull
    public static StringEntity create(@NonNull String value, int index, StringEntity insert) {
        // A passed entity is updated in place and returned; only when it is null is a new entity
        // made.
        insert = insert == null ? new StringEntity() : insert;
        insert.setIndex(index);
        insert.setValue(value);

        return insert;
    }

    @NonNull
    public static String extractValue(@NonNull StringEntity entity) {
        return entity.getValue();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
