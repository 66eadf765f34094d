/*
 * Stores Topic objects in one SQLite table and reads them back, either by id or a page at a time.
 * Every read maps a row through readTopic. Every write goes through saveTopic, which updates the
 * row with the topic's id if one exists and inserts otherwise; saveTopics wraps many saves in one
 * transaction. All queries use the inherited database field, which is null until the owning
 * DatabaseHelper binds it on open.
 */
package com.branoro.mall.community.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.branoro.mall.community.model.Topic;
import com.branoro.mall.database.DbTable;

import java.util.ArrayList;
import java.util.List;

public class TopicDao extends DbTable {

    private static final String TAG = TopicDao.class.getSimpleName();

    /**
     * The schema declares no key or unique constraint, so keeping one row per _topicId depends on
     * saveTopic checking before it inserts.
     */
    private static final Column[] COLUMNS = new Column[] {
            new Column("_topicId", "long"),
            new Column("_topicName", "text"),
            new Column("_topicOrderType", "integer"),
            new Column("_topicOrderDesc", "text"),
            new Column("_topicDescription", "text"),
            new Column("_creatorUin", "long"),
            new Column("_createTime", "long"),
            new Column("_modifyTime", "long"),
            new Column("_totalSection", "integer"),
            new Column("_todaySection", "integer"),
            new Column("_pictureUrl", "text"),
            new Column("_topicUrl", "text")
    };

    public TopicDao() {
        super("table_community_topic", COLUMNS);
    }

    /**
     * Looks each field up by column name, so these names must match COLUMNS; the cursor must
     * already be positioned on a row.
     */
    @NonNull
    private Topic readTopic(Cursor cursor) {
        Topic topic = new Topic();
        topic.id = cursor.getLong(cursor.getColumnIndex("_topicId"));
        topic.name = cursor.getString(cursor.getColumnIndex("_topicName"));
        topic.orderType = cursor.getInt(cursor.getColumnIndex("_topicOrderType"));
        topic.orderDesc = cursor.getString(cursor.getColumnIndex("_topicOrderDesc"));
        topic.desc = cursor.getString(cursor.getColumnIndex("_topicDescription"));
        topic.creatorUin = cursor.getLong(cursor.getColumnIndex("_creatorUin"));
        topic.createTime = cursor.getLong(cursor.getColumnIndex("_createTime"));
        topic.modifyTime = cursor.getLong(cursor.getColumnIndex("_modifyTime"));
        topic.sectionNum = cursor.getInt(cursor.getColumnIndex("_totalSection"));
        topic.sectionNumToday = cursor.getInt(cursor.getColumnIndex("_todaySection"));
        topic.pictureUrl = cursor.getString(cursor.getColumnIndex("_pictureUrl"));
        topic.topicUrl = cursor.getString(cursor.getColumnIndex("_topicUrl"));
        return topic;
    }

    public Topic findById(long id) {
        Topic result = null;
        // The id is passed as a bound argument, and limit 1 with a single moveToNext reads at most
        // one matching row; null is returned when none matches.
        String sql = String.format("select * from %s where %s=? limit 1",
                tableName, "_topicId");
        String[] args = new String[]{String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            if (cursor != null && cursor.moveToNext()) {
                result = readTopic(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<Topic> queryPage(int count, int offset) {
        List<Topic> topics = new ArrayList<Topic>();
        String sql;
        // A zero or negative count, or a negative offset, drops paging and returns every row.
        if(count <= 0 || offset < 0) {
            sql = String.format("select * from %s", tableName);
        } else {
            // SQLite reads "limit 40, 20" as skip 40 rows and return up to 20, so count 20 with
            // offset 40 yields the third page of 20.
            sql = String.format("select * from %s limit %s, %s", tableName, offset, count);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    topics.add(readTopic(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topics;
    }


    public void deleteAll(){
        // A null where clause deletes every row but keeps the table.
        database.delete(tableName, null, null);
    }

    public void saveTopic(Topic topic) {
        // Every column except the id goes in first, so an update leaves _topicId as it is and only
        // an insert adds it.
        ContentValues values = new ContentValues();
        values.put("_topicName", topic.name);
        values.put("_topicOrderType", topic.orderType);
        values.put("_topicOrderDesc", topic.orderDesc);
        values.put("_topicDescription", topic.desc);
        values.put("_creatorUin", topic.creatorUin);
        values.put("_createTime", topic.createTime);
        values.put("_modifyTime", topic.modifyTime);
        values.put("_totalSection", topic.sectionNum);
        values.put("_todaySection", topic.sectionNumToday);
        values.put("_pictureUrl", topic.pictureUrl);
        values.put("_topicUrl", topic.topicUrl);
        String where = String.format("%s=?", "_topicId");
        String[] args = new String[] { String.valueOf(topic.id) };
        if (exists(where, args)) {
            database.update(tableName, values, where, args);
        } else {
            values.put("_topicId", topic.id);
            database.insert(tableName, null, values);
        }
    }

    public void saveTopics(List<Topic> topics) {
        if (topics != null) {
            // One transaction makes the batch all-or-nothing: if any save throws, endTransaction
            // runs without setTransactionSuccessful and every save in the batch rolls back. A null
            // list does nothing.
            database.beginTransaction();
            try {
                for (Topic topic : topics) {
                    saveTopic(topic);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
