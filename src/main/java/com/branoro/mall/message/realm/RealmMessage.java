package com.branoro.mall.message.realm;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Persisted counterpart of Message2 with an extra primary key and unread count; each accessor
 * reads or writes exactly one field.
 */
@RealmClass
public class RealmMessage implements RealmModel {

    /**
     * Realm allows one object per primary key value, so primaryKey must be set before the object
     * is stored.
     */
    @PrimaryKey
    public String primaryKey;
    public String uniqueId;
    public String title;
    public String body;
    public String content;
    public String imageUrl;
    public String extra;
    public boolean read;
    public long time;
    public long createTime;
    public long commentTime;
    public int type;
    public int unreadCount;

    // 社区评论相关
    public String topicContent;
    public String topicImageUrl;
    public String commentContent;
    public String nickname;
    public String headImageUrl;

    public RealmMessage() {
    }

    public String a() {
        return this.primaryKey;
    }

    public String i() {
        return this.uniqueId;
    }

    public String h() {
        return this.title;
    }

    public String l() {
        return this.body;
    }

    public String k() {
        return this.content;
    }

    public String j() {
        return this.imageUrl;
    }

    public long d() {
        return this.time;
    }

    public long c() {
        return this.createTime;
    }

    public int f() {
        return this.type;
    }

    public boolean e() {
        return this.read;
    }

    public int b() {
        return this.unreadCount;
    }

    public String g() {
        return this.extra;
    }

    // 社区评论相关 Getter
    public String m() {
        return this.nickname;
    }

    public String n() {
        return this.headImageUrl;
    }

    public String o() {
        return this.topicContent;
    }

    public String p() {
        return this.topicImageUrl;
    }

    public String q() {
        return this.commentContent;
    }

    public long r() {
        return this.commentTime;
    }

    /**
     * The overloads a, b and c differ only by parameter type, so the argument type decides which
     * field is written.
     */
    public void a(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void d(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void c(String title) {
        this.title = title;
    }

    public void g(String body) {
        this.body = body;
    }

    public void f(String content) {
        this.content = content;
    }

    public void e(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void b(long time) {
        this.time = time;
    }

    public void a(long createTime) {
        this.createTime = createTime;
    }

    public void b(int type) {
        this.type = type;
    }

    public void a(boolean read) {
        this.read = read;
    }

    /**
     * Same name as the primaryKey and createTime setters; an int argument writes unreadCount.
     */
    public void a(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void b(String extra) {
        this.extra = extra;
    }

    // 社区评论相关 Setter
    public void h(String nickname) {
        this.nickname = nickname;
    }

    public void i(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void j(String topicContent) {
        this.topicContent = topicContent;
    }

    public void k(String topicImageUrl) {
        this.topicImageUrl = topicImageUrl;
    }

    public void l(String commentContent) {
        this.commentContent = commentContent;
    }

    public void c(long commentTime) {
        this.commentTime = commentTime;
    }

}
