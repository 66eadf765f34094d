/*
 * Product summary record with descriptive, stock and timing fields. Its only logic is hasVideo,
 * which reports whether videoUrl holds text.
 */
package com.branoro.mall.base.datasource.model;

import android.text.TextUtils;

import java.util.List;

public class ProductSummary {
    public String productId;
    public String name;
    public String summary;
    public String unit;
    public String category;
    public String brand;
    public String[] imageUrls;
    public String[] detailUrls;
    public int sales;
    public int stock;
    public long startTime;
    public long endTime;
    public long updateTime;
    public String videoUrl;
    public List<String> tags;

    /**
     * Null and empty strings both count as no video.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }
}
