/*
 * Realm-persisted form of a message, with the same content and community-comment fields as
 * Message2 plus a primary key and an unread count, but without Message2's code and text. Every
 * field is public and also has a plain getter and setter that store or return the value as given,
 * with no validation or defaulting, so null strings pass through unchanged. The @RealmClass
 * annotation together with the RealmModel interface registers the class as a Realm table without
 * extending RealmObject.
 */
package com.branoro.mall.message.realm;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmMessage implements RealmModel {

    /**
     * Unique key for the stored row. A plain insert of a second object with the same key fails,
     * while an insert-or-update replaces the stored row. It is separate from uniqueId, which
     * carries no annotation and so has no uniqueness constraint or index here.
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
    /**
     * Defaults to 0 here, while Message2 defaults to 1, so any copy between the two classes must
     * set type explicitly to keep the same row layout.
     */
    public int type;
    /**
     * Exists only on the stored form; Message2 has no matching field.
     */
    public int unreadCount;

    // 社区评论相关
    public String topicContent;
    public String topicImageUrl;
    public String commentContent;
    public String nickname;
    public String headImageUrl;

    /**
     * Realm needs a public no-argument constructor so it can create instances when it reads rows.
     */
    public RealmMessage() {
    }

    public String getPrimaryKey() {
        return this.primaryKey;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBody() {
        return this.body;
    }

    public String getContent() {
        return this.content;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public long getTime() {
        return this.time;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getType() {
        return this.type;
    }

    public boolean isRead() {
        return this.read;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public String getExtra() {
        return this.extra;
    }

    // 社区评论相关 Getter
    public String getNickname() {
        return this.nickname;
    }

    public String getHeadImageUrl() {
        return this.headImageUrl;
    }

    public String getTopicContent() {
        return this.topicContent;
    }

    public String getTopicImageUrl() {
        return this.topicImageUrl;
    }

    public String getCommentContent() {
        return this.commentContent;
    }

    public long getCommentTime() {
        return this.commentTime;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    // 社区评论相关 Setter
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public void setTopicImageUrl(String topicImageUrl) {
        this.topicImageUrl = topicImageUrl;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

}
