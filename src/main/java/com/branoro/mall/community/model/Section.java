/*
 * Serializable section record holding the author, text, picture, comment and reply lists with
 * their totals, and the owning topic.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;
import java.util.List;

public class Section implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public long id;
    public long topicId;
    public long time;
    /**
     * DeleteSectionRequest passes this value to CalendarUtils.isToday to decide whether the
     * topic's count for today drops.
     */
    public long viewCount;
    public long replyCount;
    public int replyNum;
    public String topicName;
    public String author;
    public String avatar;
    public String title;
    public String image;
    public String content;
    public int commentCount;
    public List<Comment> comments;
    public int commentTotal;
    public List<CommunityComment> replies;
    public int replyTotal;
    public List<Picture> pictures;
    public int pictureTotal;
    public String topicUrl;
    public String extra;
    public boolean pinned;
    public boolean top;

    /**
     * Gives the URL of the first picture, or an empty string when the list is null or empty, so
     * callers never get null from a missing list.
     */
    public String getCoverUrl() {
        return pictures != null && !pictures.isEmpty() ? pictures.get(0).url : "";
    }
}
