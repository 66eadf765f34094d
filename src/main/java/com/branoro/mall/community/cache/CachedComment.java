package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for one comment. The primary key makes a second write with the same commentId replace
 * the row instead of adding one.
 */
@RealmClass
public class CachedComment implements RealmModel {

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
    public long a() {
        return commentId;
    }

    public void a(long commentId) {
        this.commentId = commentId;
    }

    public long b() {
        return fromId;
    }

    public void b(long fromId) {
        this.fromId = fromId;
    }

    public String c() {
        return fromNickName;
    }

    /**
     * An overload of a(long): the argument type picks between commentId and fromNickName.
     */
    public void a(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String d() {
        return fromImageUrl;
    }

    public void b(String fromImageUrl) {
        this.fromImageUrl = fromImageUrl;
    }

    public long e() {
        return toId;
    }

    public void c(long toId) {
        this.toId = toId;
    }

    public String f() {
        return toNickName;
    }

    public void c(String toNickName) {
        this.toNickName = toNickName;
    }

    public String g() {
        return toImageUrl;
    }

    public void d(String toImageUrl) {
        this.toImageUrl = toImageUrl;
    }

    public String h() {
        return content;
    }

    public void e(String content) {
        this.content = content;
    }

    public long i() {
        return addTime;
    }

    public void d(long addTime) {
        this.addTime = addTime;
    }

    public boolean j() {
        return fromIsAdmin;
    }

    public void a(boolean fromIsAdmin) {
        this.fromIsAdmin = fromIsAdmin;
    }

    public boolean k() {
        return toIsAdmin;
    }

    public void b(boolean toIsAdmin) {
        this.toIsAdmin = toIsAdmin;
    }
}
