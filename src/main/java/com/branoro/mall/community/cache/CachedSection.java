/*
 * Realm record caching one community section: its name, URL, icon, creator id, creation and
 * modification times, topic and picture counts, a status code, owner and remark. Fields are
 * public, and each has a getter and setter that store values unchanged, with no validation of
 * counts, times or status.
 */
package com.branoro.mall.community.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class CachedSection implements RealmModel {

    /**
     * Realm keeps a single row per sectionId, so saving a section again with the same id can never
     * add a duplicate row.
     */
    @PrimaryKey
    public long sectionId;
    public String name;
    public String url;
    public long creatorUin;
    public long createTime;
    public long modifyTime;
    /**
     * These are stored counts, not computed ones: nothing here links a section to its topics or
     * pictures, so each stays at the last value written.
     */
    public int topicCount;
    public int pictureCount;
    public String icon;
    /**
     * An int code with no meaning defined here; getStatus returns whatever value was last set.
     */
    public int status;
    public String owner;
    public String remark;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreatorUin() {
        return creatorUin;
    }

    public void setCreatorUin(long creatorUin) {
        this.creatorUin = creatorUin;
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

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
