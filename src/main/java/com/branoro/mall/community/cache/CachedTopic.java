package com.branoro.mall.community.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.ag;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for a cached topic, keyed by topicId, so rewriting a topic replaces the earlier copy.
 */
@RealmClass
public class CachedTopic implements ag, RealmModel {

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

    @Override
    public long a() {
        return topicId;
    }

    @Override
    public void a(long topicId) {
        this.topicId = topicId;
    }

    @Override
    public String b() {
        return topicName;
    }

    @Override
    public void a(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public String c() {
        return sectionName;
    }

    @Override
    public void b(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * e() returns sectionId although it is declared after c(), so getter letters do not follow
     * field order.
     */
    @Override
    public long e() {
        return sectionId;
    }

    @Override
    public void b(long sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * d() returns sectionSentence, and the setter for it is c(String).
     */
    @Override
    public String d() {
        return sectionSentence;
    }

    @Override
    public void c(String sectionSentence) {
        this.sectionSentence = sectionSentence;
    }

    @Override
    public String f() {
        return sectionUrl;
    }

    @Override
    public void d(String sectionUrl) {
        this.sectionUrl = sectionUrl;
    }

    @Override
    public String g() {
        return topicUrl;
    }

    @Override
    public void e(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    @Override
    public long h() {
        return createTime;
    }

    @Override
    public void c(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long i() {
        return modifyTime;
    }

    @Override
    public void d(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public long j() {
        return creatorUin;
    }

    @Override
    public void e(long creatorUin) {
        this.creatorUin = creatorUin;
    }

    @Override
    public String k() {
        return imageUrl;
    }

    @Override
    public void f(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int l() {
        return viewCount;
    }

    /**
     * a(int), a(long), a(String), a(boolean) and a(CachedCommentList) each set a different field;
     * the argument type picks which.
     */
    @Override
    public void a(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public boolean m() {
        return isLiked;
    }

    @Override
    public void a(boolean isLiked) {
        this.isLiked = isLiked;
    }

    @Override
    public int n() {
        return likeCount;
    }

    @Override
    public void b(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public RealmList o() {
        return likers;
    }

    @Override
    public int p() {
        return pictureCount;
    }

    @Override
    public void c(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    @Override
    public RealmList q() {
        return pictures;
    }

    @Override
    public CachedCommentList r() {
        return commentList;
    }

    @Override
    public void a(CachedCommentList commentList) {
        this.commentList = commentList;
    }

    @Override
    public int s() {
        return shareCount;
    }

    @Override
    public void d(int shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public String t() {
        return creatorNickname;
    }

    @Override
    public void g(String creatorNickname) {
        this.creatorNickname = creatorNickname;
    }

    @Override
    public String u() {
        return description;
    }

    @Override
    public void h(String description) {
        this.description = description;
    }

    @Override
    public boolean v() {
        return isAdmin;
    }

    @Override
    public void b(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
