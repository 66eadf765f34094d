/*
 * Serializable topic record filled by TopicListRequest, with times in milliseconds.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class Topic implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long id;
    public long creatorUin;
    public long createTime;
    public long modifyTime;
    public int orderType;
    /**
     * The total and today's section counts are raised and lowered locally when sections are
     * created or deleted.
     */
    public int sectionNum;
    public int sectionNumToday;
    public String name;
    public String orderDesc;
    public String pictureUrl;
    public String desc;
    public String topicUrl;
}
