/*
 * Holds one group of personal-page entries as parsed by MineDataTask. items is null when the JSON
 * array is missing or empty.
 */
package com.branoro.mall.user.mine;

import java.util.List;

public class MineSection {

    public int style;

    public String title;

    public String description;

    public String link;

    public boolean needLogin;

    public List<MineItem> items;

}
