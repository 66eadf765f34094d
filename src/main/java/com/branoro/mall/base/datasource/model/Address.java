package com.branoro.mall.base.datasource.model;

public class Address {
    public String name;
    public String phone;
    public String detail;
    public String remark;
    public long time;
    public int type;
    public long id;
}
