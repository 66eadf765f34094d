/*
 * Stores community comments in a local SQLite table, one row per comment, keyed by the pair of
 * section id and comment id. Reads rebuild CommunityComment objects from every row of a section.
 * Writes go through saveComment, which updates the row when the pair already exists and inserts it
 * otherwise. saveComments wraps many such saves in a single transaction. The database handle and
 * the table name come from DbTable, which the constructor sets up with this class's column list.
 */
package com.branoro.mall.community.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.database.DbTable;

import java.util.ArrayList;
import java.util.List;

public class CommentDao extends DbTable {
    private static final String TAG = CommentDao.class.getSimpleName();

    /**
     * Table schema: the two ids and the two user ids are longs, and names, image URLs and content
     * are text. The two admin flags are integers that hold 1 for true and 0 for false.
     */
    private static final Column[] COLUMNS = new Column[]{
            new Column("_sectionId", "long"),
            new Column("_commentId", "long"),
            new Column("_fromUin", "long"),
            new Column("_fromNickname", "text"),
            new Column("_fromImageUrl", "text"),
            new Column("_toUin", "long"),
            new Column("_toNickname", "text"),
            new Column("_toImageUrl", "text"),
            new Column("_content", "text"),
            new Column("_addTime", "long"),
            new Column("_fromIsAdmin", "integer"),
            new Column("_toIsAdmin", "integer")
    };

    public CommentDao() {
        super("table_community_comment", COLUMNS);
    }

    /**
     * Returns every comment stored for the section, in whatever order the query yields them, or an
     * empty list when no row matches. The finally block closes the cursor even if reading a row
     * throws.
     */
    public List<CommunityComment> getComments(long sectionId) {
        List<CommunityComment> resultList = new ArrayList<CommunityComment>();
        String selectString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        String sql = String.format("select * from %s where %s", tableName, selectString);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    CommunityComment comment = new CommunityComment();
                    comment.commentId = c.getLong(c.getColumnIndex("_commentId"));
                    comment.fromId = c.getLong(c.getColumnIndex("_fromUin"));
                    comment.fromNickName = c.getString(c.getColumnIndex("_fromNickname"));
                    comment.fromImageUrl = c.getString(c.getColumnIndex("_fromImageUrl"));
                    comment.toId = c.getLong(c.getColumnIndex("_toUin"));
                    comment.toNickName = c.getString(c.getColumnIndex("_toNickname"));
                    comment.toImageUrl = c.getString(c.getColumnIndex("_toImageUrl"));
                    comment.content = c.getString(c.getColumnIndex("_content"));
                    comment.addTime = c.getLong(c.getColumnIndex("_addTime"));
                    // An admin flag reads back as true for any nonzero value, which matches the 1
                    // and 0 that saveComment writes.
                    comment.fromIsAdmin = c.getInt(c.getColumnIndex("_fromIsAdmin")) != 0;
                    comment.toIsAdmin = c.getInt(c.getColumnIndex("_toIsAdmin")) != 0;
                    resultList.add(comment);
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
     * Removes only the row or rows matching both ids; the section's other comments stay in place.
     */
    public void deleteComment(long sectionId, long commentId) {
        String selectionString = String.format("%s=? and %s=?", "_sectionId",
                "_commentId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(commentId)};
        database.delete(tableName, selectionString, selectionArgs);
    }

    /**
     * Upserts one comment. For example, saving comment 42 under section 7 inserts a row the first
     * time. On the second save, exists finds the pair and the same row is rewritten, so no second
     * row appears.
     */
    public void saveComment(long sectionId, CommunityComment comment) {
        ContentValues values = new ContentValues();
        values.put("_fromUin", comment.fromId);
        values.put("_fromNickname", comment.fromNickName);
        values.put("_fromImageUrl", comment.fromImageUrl);
        values.put("_toUin", comment.toId);
        values.put("_toNickname", comment.toNickName);
        values.put("_toImageUrl", comment.toImageUrl);
        values.put("_content", comment.content);
        values.put("_addTime", comment.addTime);
        values.put("_fromIsAdmin", comment.fromIsAdmin ? 1 : 0);
        values.put("_toIsAdmin", comment.toIsAdmin ? 1 : 0);
        String selectionString = String.format("%s=? and %s=?", "_sectionId",
                "_commentId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(comment.commentId)};
        if (exists(selectionString, selectionArgs)) {
            database.update(tableName, values, selectionString, selectionArgs);
        } else {
            // The key columns join values only for an insert. On the update path the selection
            // already fixes them, so they are never rewritten.
            values.put("_sectionId", sectionId);
            values.put("_commentId", comment.commentId);
            database.insert(tableName, null, values);
        }
    }

    /**
     * Saves each comment through saveComment inside one transaction. If any save throws,
     * endTransaction runs without setTransactionSuccessful and none of the list's writes are kept.
     * An empty list opens a transaction and commits nothing.
     */
    public void saveComments(long sectionId, List<CommunityComment> comments) {
        database.beginTransaction();
        try {
            for (CommunityComment comment : comments) {
                saveComment(sectionId, comment);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Drops every comment of the section, whatever its comment id.
     */
    public void deleteComments(long sectionId) {
        String selectString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.delete(tableName, selectString, selectionArgs);
    }
}
