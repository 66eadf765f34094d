/*
 * Plain mutable message record that MessageAdapter reads. Its type field picks the row layout,
 * time or commentTime feeds the date text, and the community-comment fields fill the comment row.
 * Equality and hashing look only at code and text, so two messages with different uniqueId values
 * but the same code and text compare equal.
 */
package com.branoro.mall.message.model;

import java.util.Date;

public class Message2 {

    public String uniqueId;
    public String title;
    public String body;
    public String content;
    public String imageUrl;
    public String extra;
    public boolean read;
    public long time;
    public long createTime;
    public long commentTime;
    /**
     * Defaults to 1, which MessageAdapter has no case for, so such messages use its plain
     * text-only row.
     */
    public int type = 1;

    // 社区评论相关
    public String topicContent;
    public String topicImageUrl;
    public String commentContent;
    public String nickname;
    public String headImageUrl;

    public int code;

    public String text = "";

    public Message2() {
    }

    public Message2(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message2 message = (Message2) o;
        return code == message.code && text.equals(message.text);
    }

    @Override
    public int hashCode() {
        return 31 * code + text.hashCode();
    }

    @Override
    public String toString() {
        return String.format("message(%s, %s)", text, new Date(time).toLocaleString());
    }
}
