/*
 * Caches the users who liked a topic within a section, one row per user, in a local SQLite table
 * that is filled and read by section id and topic id. saveLikes appends rows inside one
 * transaction and never checks for earlier rows. Refreshing a topic's list therefore depends on
 * deleting its rows with deleteLike or deleteBySection before saving again. Each row maps to a
 * Comment object that carries only the user id, avatar URL, nickname and admin flag.
 */
package com.branoro.mall.community.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.branoro.mall.community.model.Comment;
import com.branoro.mall.database.DbTable;

import java.util.ArrayList;
import java.util.List;

public class LikeDao extends DbTable {
    private static final String TAG = LikeDao.class.getSimpleName();

    private static final Column[] COLUMNS = new Column[]{
            new Column("_sectionId", "long"),
            new Column("_topicId", "long"),
            new Column("_userUin", "long"),
            new Column("_headUrl", "text"),
            new Column("_nickname", "text"),
            new Column("_isAdmin", "integer")
    };

    public LikeDao() {
        super("table_community_like", COLUMNS);
    }

    /**
     * Builds one Comment per stored row for the section and topic pair, setting only the user
     * fields. It returns an empty list when nothing matches, and the cursor is always closed in
     * finally.
     */
    public List<Comment> getLikes(long sectionId, long topicId) {
        List<Comment> resultList = new ArrayList<Comment>();
        String selectString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        String sql = String.format("select * from %s where %s", tableName, selectString);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    Comment like = new Comment();
                    like.id = c.getLong(c.getColumnIndex("_userUin"));
                    like.name = c.getString(c.getColumnIndex("_headUrl"));
                    like.content = c.getString(c.getColumnIndex("_nickname"));
                    // The admin flag is stored as 1 or 0 by saveLikes and reads back as true for
                    // any nonzero value.
                    like.replyable = c.getInt(c.getColumnIndex("_isAdmin")) != 0;
                    resultList.add(like);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resultList;
    }

    /**
     * Removes likes for every topic of the section.
     */
    public void deleteBySection(long sectionId) {
        String selectString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.delete(tableName, selectString, selectionArgs);
    }

    /**
     * Inserts one row per list entry with no existence check, so saving the same two-entry list
     * twice leaves four rows. All inserts share one transaction and are dropped together if any
     * insert throws.
     */
    public void saveLikes(long sectionId, long topicId, List<Comment> likeList) {
        database.beginTransaction();
        try {
            for (Comment like : likeList) {
                ContentValues values = new ContentValues();
                values.put("_sectionId", sectionId);
                values.put("_topicId", topicId);
                values.put("_userUin", like.id);
                values.put("_headUrl", like.name);
                values.put("_nickname", like.content);
                values.put("_isAdmin", like.replyable ? 1 : 0);
                database.insert(tableName, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clears the likes of one topic in one section. Unlike deleteBySection, it leaves the
     * section's other topics untouched.
     */
    public void deleteLike(long sectionId, long topicId) {
        String selectionString = String.format("%s=? and %s=?", "_sectionId", "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        database.delete(tableName, selectionString, selectionArgs);
    }
}
