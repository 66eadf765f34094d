/*
 * Promotion record with type, title, value and a time window, plus fields for a comment tag. It
 * has no methods.
 */
package com.branoro.mall.base.datasource.model;

public class Promotion {
    public int type;
    public String title;
    public int value;
    public long startTime;
    public long endTime;

    // 评论标签
    public long tagId;
    public long icSkuId;
    public int tagCount;
    public int tagType;
    public String tagContent;
}
