package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.al;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm row for a section, keyed by sectionId, so writing an existing id overwrites every field.
 */
@RealmClass
public class CachedSection implements al, RealmModel {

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

    @Override
    public long a() {
        return sectionId;
    }

    @Override
    public void a(long sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String b() {
        return name;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return url;
    }

    @Override
    public void b(String url) {
        this.url = url;
    }

    @Override
    public long d() {
        return creatorUin;
    }

    @Override
    public void b(long creatorUin) {
        this.creatorUin = creatorUin;
    }

    @Override
    public long e() {
        return createTime;
    }

    @Override
    public void c(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long f() {
        return modifyTime;
    }

    @Override
    public void d(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public int g() {
        return topicCount;
    }

    /**
     * a(int) sets topicCount, b(int) sets pictureCount and c(int) sets status, so they are easy to
     * swap by mistake.
     */
    @Override
    public void a(int topicCount) {
        this.topicCount = topicCount;
    }

    @Override
    public int h() {
        return pictureCount;
    }

    @Override
    public void b(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    @Override
    public String i() {
        return icon;
    }

    /**
     * c(String) sets icon, while c(long) sets createTime and c(int) sets status.
     */
    @Override
    public void c(String icon) {
        this.icon = icon;
    }

    @Override
    public int j() {
        return status;
    }

    @Override
    public void c(int status) {
        this.status = status;
    }

    @Override
    public String k() {
        return owner;
    }

    @Override
    public void d(String owner) {
        this.owner = owner;
    }

    @Override
    public String l() {
        return remark;
    }

    @Override
    public void e(String remark) {
        this.remark = remark;
    }
}
