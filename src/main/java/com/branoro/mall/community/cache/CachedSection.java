package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for a section, keyed by sectionId, so writing an existing id overwrites every field.
 */
@RealmClass
public class CachedSection implements RealmModel {

    @PrimaryKey
    public long sectionId;
    public String name;
    public String url;
    public long creatorUin;
    public long createTime;
    public long modifyTime;
    public int topicCount;
    public int pictureCount;
    public String icon;
    /**
     * A plain int with no range check; the default is 0.
     */
    public int status;
    public String owner;
    public String remark;

    public long a() {
        return sectionId;
    }

    public void a(long sectionId) {
        this.sectionId = sectionId;
    }

    public String b() {
        return name;
    }

    public void a(String name) {
        this.name = name;
    }

    public String c() {
        return url;
    }

    public void b(String url) {
        this.url = url;
    }

    public long d() {
        return creatorUin;
    }

    public void b(long creatorUin) {
        this.creatorUin = creatorUin;
    }

    public long e() {
        return createTime;
    }

    public void c(long createTime) {
        this.createTime = createTime;
    }

    public long f() {
        return modifyTime;
    }

    public void d(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int g() {
        return topicCount;
    }

    /**
     * a(int) sets topicCount, b(int) sets pictureCount and c(int) sets status, so they are easy to
     * swap by mistake.
     */
    public void a(int topicCount) {
        this.topicCount = topicCount;
    }

    public int h() {
        return pictureCount;
    }

    public void b(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public String i() {
        return icon;
    }

    /**
     * c(String) sets icon, while c(long) sets createTime and c(int) sets status.
     */
    public void c(String icon) {
        this.icon = icon;
    }

    public int j() {
        return status;
    }

    public void c(int status) {
        this.status = status;
    }

    public String k() {
        return owner;
    }

    public void d(String owner) {
        this.owner = owner;
    }

    public String l() {
        return remark;
    }

    public void e(String remark) {
        this.remark = remark;
    }
}
