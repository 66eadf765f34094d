/*
 * Realm-persisted record of one community comment, holding its author and addressee (id, nickname,
 * image URL and admin flag for each), the text and a timestamp. Every field is public and paired
 * with a plain getter and setter that add no checks, so null strings and zero ids are stored as
 * given.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedComment implements RealmModel {

    /**
     * Realm keeps one row per commentId, so a second object with the same id never becomes a
     * separate row; depending on the Realm call used, it replaces the existing row or is rejected.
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
    /**
     * Stored exactly as set, with no unit conversion here; TopicJsonParser.parseComment copies
     * lAddTime unscaled into the matching CommunityComment field.
     */
    public long addTime;
    public boolean fromIsAdmin;
    public boolean toIsAdmin;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromImageUrl() {
        return fromImageUrl;
    }

    public void setFromImageUrl(String fromImageUrl) {
        this.fromImageUrl = fromImageUrl;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getToImageUrl() {
        return toImageUrl;
    }

    public void setToImageUrl(String toImageUrl) {
        this.toImageUrl = toImageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public boolean isFromIsAdmin() {
        return fromIsAdmin;
    }

    public void setFromIsAdmin(boolean fromIsAdmin) {
        this.fromIsAdmin = fromIsAdmin;
    }

    public boolean isToIsAdmin() {
        return toIsAdmin;
    }

    public void setToIsAdmin(boolean toIsAdmin) {
        this.toIsAdmin = toIsAdmin;
    }
}
