/*
 * Realm record for a user listed as having liked a topic, holding their id, avatar URL, nickname
 * and whether they are the current user.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedLiker implements RealmModel {

    /**
     * Because uin is the primary key, only one row exists per user, and every topic whose likers
     * list links that user shares that row, including its isCurrentUser flag.
     */
    @PrimaryKey
    public long uin;
    public String headImageUrl;
    public String nickName;
    public boolean isCurrentUser;

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isCurrentUser() {
        return isCurrentUser;
    }

    public void setCurrentUser(boolean isCurrentUser) {
        this.isCurrentUser = isCurrentUser;
    }
}
