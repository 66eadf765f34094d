package com.branoro.mall.message.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.n;
import io.realm.z;

/**
 * Persisted counterpart of Message2 with an extra primary key and unread count; each accessor
 * reads or writes exactly one field.
 */
@RealmClass
public class RealmMessage implements n, z {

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

    @Override
    public String a() {
        return this.primaryKey;
    }

    @Override
    public String i() {
        return this.uniqueId;
    }

    @Override
    public String h() {
        return this.title;
    }

    @Override
    public String l() {
        return this.body;
    }

    @Override
    public String k() {
        return this.content;
    }

    @Override
    public String j() {
        return this.imageUrl;
    }

    @Override
    public long d() {
        return this.time;
    }

    @Override
    public long c() {
        return this.createTime;
    }

    @Override
    public int f() {
        return this.type;
    }

    @Override
    public boolean e() {
        return this.read;
    }

    @Override
    public int b() {
        return this.unreadCount;
    }

    @Override
    public String g() {
        return this.extra;
    }

    // 社区评论相关 Getter
    @Override
    public String m() {
        return this.nickname;
    }

    @Override
    public String n() {
        return this.headImageUrl;
    }

    @Override
    public String o() {
        return this.topicContent;
    }

    @Override
    public String p() {
        return this.topicImageUrl;
    }

    @Override
    public String q() {
        return this.commentContent;
    }

    @Override
    public long r() {
        return this.commentTime;
    }

    /**
     * The overloads a, b and c differ only by parameter type, so the argument type decides which
     * field is written.
     */
    @Override
    public void a(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void d(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void c(String title) {
        this.title = title;
    }

    @Override
    public void g(String body) {
        this.body = body;
    }

    @Override
    public void f(String content) {
        this.content = content;
    }

    @Override
    public void e(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void b(long time) {
        this.time = time;
    }

    @Override
    public void a(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void b(int type) {
        this.type = type;
    }

    @Override
    public void a(boolean read) {
        this.read = read;
    }

    /**
     * Same name as the primaryKey and createTime setters; an int argument writes unreadCount.
     */
    @Override
    public void a(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void b(String extra) {
        this.extra = extra;
    }

    // 社区评论相关 Setter
    @Override
    public void h(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void i(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    @Override
    public void j(String topicContent) {
        this.topicContent = topicContent;
    }

    @Override
    public void k(String topicImageUrl) {
        this.topicImageUrl = topicImageUrl;
    }

    @Override
    public void l(String commentContent) {
        this.commentContent = commentContent;
    }

    @Override
    public void c(long commentTime) {
        this.commentTime = commentTime;
    }

}
