/*
 * Defines the community banner table, named table_community_banner, with five text columns for
 * picture URL, text, link, app link and tag.
 */
package com.branoro.mall.community.db;

import com.branoro.mall.database.DbTable;

public class BannerTable extends DbTable {

    private static final String TAG = BannerTable.class.getSimpleName();

    private static final Column[] COLUMNS = new Column[]{
            new Column("_pictureUrl", "text"),
            new Column("_text", "text"),
            new Column("_link", "text"),
            new Column("_appLink", "text"),
            new Column("_tag", "text"),
    };

    public BannerTable() {
        super("table_community_banner", COLUMNS);
    }

}
