/*
 * Serializable link entry with type, title, description, image and link. A second field group
 * describes a home category entry.
 */
package com.branoro.mall.base.datasource.model;

import java.io.Serializable;

public class SimpleItem implements Serializable {
    public int type;
    public String title;
    public String description;
    public String imageUrl;
    public String linkUrl;

    // 首页分类入口
    public int categoryId;
    public String name;
    public String url;
    public String picUrl;
    public String mtag;
}
