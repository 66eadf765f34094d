/*
 * Serializable summary of one message channel, shown as a row in MessageCenterAdapter, carrying
 * the unread count, latest time and summary text. Identity is sessionId alone: equals and hashCode
 * ignore the mutable fields, so a session keeps its place in hash-based collections while its
 * count, summary or time change.
 */
package com.branoro.mall.message.model;

import java.io.Serializable;
import java.util.Date;

public class Session implements Serializable {
    public int unreadCount; // 未读消息数
    public final int sessionId; // 标识
    public final String title; // 名称
    public String summary; // 摘要
    public long time; // 最新消息接收时间
    public final int iconRes; // 图标

    public Session(int sessionId, String title, int iconRes) {
        this.sessionId = sessionId;
        this.title = title;
        this.iconRes = iconRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return sessionId == ((Session) o).sessionId;
    }

    @Override
    public int hashCode() {
        return sessionId;
    }

    @Override
    public String toString() {
        return String.format("session(%s, %s, %s, %s)", sessionId, title, new Date(time).toLocaleString(), unreadCount);
    }
}
