package com.branoro.mall.base.datasource.model;

public class Promotion {
    public int type;
    public String title;
    public int value;
    public long startTime;
    public long endTime;
}
