/*
 * Plain mutable record with public fields for a contact entry: name, phone, detail, remark, time,
 * type and id. A second group of fields follows for a home recommendation slot.
 */
package com.branoro.mall.base.datasource.model;

public class Address {
    public String name;
    public String phone;
    public String detail;
    public String remark;
    public long time;
    public int type;
    public long id;

    // 首页推荐位
    public String fiid;
    public long disSkuId;
    public String desc;
    public String picUrl;
    public int templateType;
    public long evaluationId;
    public String mtag;
}
