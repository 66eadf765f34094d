package com.branoro.mall.community.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for a cached topic, keyed by topicId, so rewriting a topic replaces the earlier copy.
 */
@RealmClass
public class CachedTopic implements RealmModel {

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
    /**
     * viewCount, likeCount, pictureCount and shareCount are ints stored independently of the
     * related lists, so they can disagree with those lists' sizes.
     */
    public int viewCount;
    public boolean isLiked;
    public int likeCount;
    /**
     * likers and pictures have getters only; they are changed in place through the returned
     * RealmList.
     */
    public RealmList<CachedLiker> likers;
    public int pictureCount;
    public RealmList<CachedPicture> pictures;
    /**
     * A link to a separately keyed row: saving this topic stores or updates that CachedCommentList
     * under its own listId.
     */
    public CachedCommentList commentList;
    public int shareCount;
    public String creatorNickname;
    public String description;
    public boolean isAdmin;

    public long a() {
        return topicId;
    }

    public void a(long topicId) {
        this.topicId = topicId;
    }

    public String b() {
        return topicName;
    }

    public void a(String topicName) {
        this.topicName = topicName;
    }

    public String c() {
        return sectionName;
    }

    public void b(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * e() returns sectionId although it is declared after c(), so getter letters do not follow
     * field order.
     */
    public long e() {
        return sectionId;
    }

    public void b(long sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * d() returns sectionSentence, and the setter for it is c(String).
     */
    public String d() {
        return sectionSentence;
    }

    public void c(String sectionSentence) {
        this.sectionSentence = sectionSentence;
    }

    public String f() {
        return sectionUrl;
    }

    public void d(String sectionUrl) {
        this.sectionUrl = sectionUrl;
    }

    public String g() {
        return topicUrl;
    }

    public void e(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public long h() {
        return createTime;
    }

    public void c(long createTime) {
        this.createTime = createTime;
    }

    public long i() {
        return modifyTime;
    }

    public void d(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long j() {
        return creatorUin;
    }

    public void e(long creatorUin) {
        this.creatorUin = creatorUin;
    }

    public String k() {
        return imageUrl;
    }

    public void f(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int l() {
        return viewCount;
    }

    /**
     * a(int), a(long), a(String), a(boolean) and a(CachedCommentList) each set a different field;
     * the argument type picks which.
     */
    public void a(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean m() {
        return isLiked;
    }

    public void a(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public int n() {
        return likeCount;
    }

    public void b(int likeCount) {
        this.likeCount = likeCount;
    }

    public RealmList o() {
        return likers;
    }

    public int p() {
        return pictureCount;
    }

    public void c(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public RealmList q() {
        return pictures;
    }

    public CachedCommentList r() {
        return commentList;
    }

    public void a(CachedCommentList commentList) {
        this.commentList = commentList;
    }

    public int s() {
        return shareCount;
    }

    public void d(int shareCount) {
        this.shareCount = shareCount;
    }

    public String t() {
        return creatorNickname;
    }

    public void g(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    public String u() {
        return description;
    }

    public void h(String description) {
        this.description = description;
    }

    public boolean v() {
        return isAdmin;
    }

    public void b(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
