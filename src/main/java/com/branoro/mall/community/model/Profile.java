/*
 * Query settings holding a keyword, paging values, sort name and direction, two extra strings and
 * a last time.
 */
package com.branoro.mall.community.model;

public class Profile {
    /**
     * The keyword and both extra strings start empty rather than null; the sort fields start null.
     */
    public String keyword = "";
    public int page;
    public int pageSize;
    public String sortName;
    public String sortDesc;
    public String extra1 = "";
    public String extra2 = "";
    public long lastTime;
}
