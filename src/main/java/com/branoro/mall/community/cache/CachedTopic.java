/*
 * Realm record caching one topic with its section details, creator, counts, like state and three
 * linked collections: the users who liked it, its pictures and a comment list. Scalar fields have
 * plain getters and setters. The likers and pictures lists have getters only, so callers change
 * them by editing the returned RealmList in place, while commentList can be replaced through its
 * setter. The count fields sit beside these collections and are never derived from them.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedTopic implements RealmModel {

    /**
     * topicId is the primary key, so Realm keeps at most one cached copy of each topic, and a
     * CachedTopicGroup listing that id links to this shared row.
     */
    @PrimaryKey
    public long topicId;
    public String topicName;
    public String sectionName;
    public String sectionSentence;
    public long sectionId;
    public String sectionUrl;
    public String topicUrl;
    public long createTime;
    public long modifyTime;
    public long creatorUin;
    public String imageUrl;
    public int viewCount;
    /**
     * Holds the liked state as stored; nothing here keeps it in step with likers or likeCount, so
     * a writer that changes one updates the others itself.
     */
    public boolean isLiked;
    public int likeCount;
    /**
     * Links to CachedLiker rows keyed by uin, so the same liker object appears in every topic that
     * lists that user.
     */
    public RealmList<CachedLiker> likers;
    public int pictureCount;
    /**
     * CachedPicture has no primary key, so these entries are separate rows and are not shared by
     * url.
     */
    public RealmList<CachedPicture> pictures;
    /**
     * A single link to a CachedCommentList; because that type is keyed by listId, two topics
     * pointing at the same listId share one list.
     */
    public CachedCommentList commentList;
    public int shareCount;
    public String creatorNickname;
    public String description;
    public boolean isAdmin;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionSentence() {
        return sectionSentence;
    }

    public void setSectionSentence(String sectionSentence) {
        this.sectionSentence = sectionSentence;
    }

    public String getSectionUrl() {
        return sectionUrl;
    }

    public void setSectionUrl(String sectionUrl) {
        this.sectionUrl = sectionUrl;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getCreatorUin() {
        return creatorUin;
    }

    public void setCreatorUin(long creatorUin) {
        this.creatorUin = creatorUin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Declared with the raw RealmList type, so the CachedLiker element type is not visible to
     * callers; getPictures below does the same.
     */
    public RealmList getLikers() {
        return likers;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public RealmList getPictures() {
        return pictures;
    }

    public CachedCommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(CachedCommentList commentList) {
        this.commentList = commentList;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getCreatorNickname() {
        return creatorNickname;
    }

    public void setCreatorNickname(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
