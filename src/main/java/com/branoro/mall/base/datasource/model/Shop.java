/*
 * Shop record: id, name, address, logo, level, creation time and tags. It has no logic.
 */
package com.branoro.mall.base.datasource.model;

public class Shop {
    public String id;
    public String name;
    public String address;
    public String logoUrl;
    public int level;
    public long createTime;
    public String[] tags;
}
