/*
 * Outgoing post queued for sending: its content, target topic, sentence, pictures and type, plus
 * creation and send times, a send status and the BaseDataSource task that carries it.
 */
package com.branoro.mall.community.model;

import com.branoro.mall.base.datasource.request.BaseDataSource;

import java.util.List;

public class Message2 {
    /**
     * A message is either waiting for its turn, being sent, or has failed.
     */
    public enum SendStatus {
        Waiting,
        Sending,
        Failed,
    }

    public long createTime;
    public long sendTime;
    public SendStatus status;
    public BaseDataSource task;
    public String content;
    public long topicId;
    public String topicName;
    public String sentence;
    public List<PicInfo> pictures;
    public int type;

    public Message2() {
    }


    public Message2(String content, long topicId, String topicName, String sentence, List<PicInfo> pictures, int type) {
        this.content = content;
        this.topicId = topicId;
        this.topicName = topicName;
        this.sentence = sentence;
        this.pictures = pictures;
        this.type = type;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message2 message = (Message2) o;

        // Equality and the hash use only content, so two messages with the same text but different
        // topics count as equal, and two null contents are equal too.
        return content != null ? content.equals(message.content) : message.content == null;
    }

    @Override
    public int hashCode() {
        return content != null ? content.hashCode() : 0;
    }
}
