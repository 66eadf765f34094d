package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for one comment. The primary key makes a second write with the same commentId replace
 * the row instead of adding one.
 */
@RealmClass
public class CachedComment implements io.realm.c, RealmModel {

    /**
     * Must be unique across stored comments; Realm rejects a duplicate insert and an update
     * overwrites the existing row.
     */
    @PrimaryKey
    public long commentId;
    public long fromId;
    public String fromNickName;
    public String fromImageUrl;
    public long toId;
    public String toNickName;
    public String toImageUrl;
    public String content;
    public long addTime;
    public boolean fromIsAdmin;
    public boolean toIsAdmin;

    /**
     * The single-letter accessor pairs route all field reads and writes. Getter and setter names
     * differ per field, so pair them by the field each touches.
     */
    @Override
    public long a() {
        return commentId;
    }

    @Override
    public void a(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public long b() {
        return fromId;
    }

    @Override
    public void b(long fromId) {
        this.fromId = fromId;
    }

    @Override
    public String c() {
        return fromNickName;
    }

    /**
     * An overload of a(long): the argument type picks between commentId and fromNickName.
     */
    @Override
    public void a(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    @Override
    public String d() {
        return fromImageUrl;
    }

    @Override
    public void b(String fromImageUrl) {
        this.fromImageUrl = fromImageUrl;
    }

    @Override
    public long e() {
        return toId;
    }

    @Override
    public void c(long toId) {
        this.toId = toId;
    }

    @Override
    public String f() {
        return toNickName;
    }

    @Override
    public void c(String toNickName) {
        this.toNickName = toNickName;
    }

    @Override
    public String g() {
        return toImageUrl;
    }

    @Override
    public void d(String toImageUrl) {
        this.toImageUrl = toImageUrl;
    }

    @Override
    public String h() {
        return content;
    }

    @Override
    public void e(String content) {
        this.content = content;
    }

    @Override
    public long i() {
        return addTime;
    }

    @Override
    public void d(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public boolean j() {
        return fromIsAdmin;
    }

    @Override
    public void a(boolean fromIsAdmin) {
        this.fromIsAdmin = fromIsAdmin;
    }

    @Override
    public boolean k() {
        return toIsAdmin;
    }

    @Override
    public void b(boolean toIsAdmin) {
        this.toIsAdmin = toIsAdmin;
    }
}
