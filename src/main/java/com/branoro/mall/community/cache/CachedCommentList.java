/*
 * Realm record that caches a list of comments under a numeric list id, next to a separately stored
 * count.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedCommentList implements RealmModel {

    @PrimaryKey
    public long listId;

    /**
     * Not derived from comments.size(); nothing here keeps the two in step, so whoever writes the
     * list sets this count as well.
     */
    public int commentCount;

    public RealmList<CachedComment> comments;

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public RealmList getComments() {
        return comments;
    }
}
