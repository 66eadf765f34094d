/*
 * Holds one entry of the personal page, built by MineDataTask from one object of a section's item
 * array.
 */
package com.branoro.mall.user.mine;

public class MineItem {

    public int id;

    public String link;

    public String title;

    public String description;

    public String unit;

    public String icon;

    public MineFlag flag;

    public boolean needCallback;

    /** 是否需要登录 */
    public boolean needLogin;

    /**
     * Only spot (2) and new (3) count. A number flag (1) or a missing flag does not.
     */
    public boolean isFlagged() {
        return flag != null && (flag.state == 3 || flag.state == 2);
    }

}
