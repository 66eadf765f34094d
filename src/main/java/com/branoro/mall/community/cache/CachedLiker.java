package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for a user who liked a topic, keyed by uin, so one user is stored once.
 */
@RealmClass
public class CachedLiker implements RealmModel {

    @PrimaryKey
    public long uin;
    public String headImageUrl;
    public String nickName;
    /**
     * Stored with the row, so it reflects whichever user was current when the row was written.
     */
    public boolean isCurrentUser;

    public long a() {
        return uin;
    }

    public void a(long uin) {
        this.uin = uin;
    }

    public String b() {
        return headImageUrl;
    }

    public void a(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String c() {
        return nickName;
    }

    public void b(String nickName) {
        this.nickName = nickName;
    }

    public boolean d() {
        return isCurrentUser;
    }

    /**
     * a(boolean) sets isCurrentUser, while a(long) and a(String) set uin and headImageUrl.
     */
    public void a(boolean isCurrentUser) {
        this.isCurrentUser = isCurrentUser;
    }
}
