/*
 * Maps Message2 objects to rows of one table and back. saveMessage writes a row, inserting or
 * updating by code and text. Queries go through queryMessages and readMessage, which rebuild
 * Message2 objects column by column. The rest are single SQL statements for counts, read flags and
 * deletion.
 */
package com.branoro.mall.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.branoro.mall.database.DbTable;
import com.branoro.mall.message.model.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * Message-centre table: one row per received message, keyed by its code (the session it belongs
 * to) and its text (the push id).
 */
public class MessageDao extends DbTable {

    /**
     * The names here must match the keys used in saveMessage and readMessage; a column missing
     * from this list fails those reads and writes.
     */
    private static final Column[] COLUMNS = new Column[]{
            new Column("_code", "integer"),
            new Column("_text", "text"),
            new Column("_uniqueId", "text"),
            new Column("_title", "text"),
            new Column("_body", "text"),
            new Column("_content", "text"),
            new Column("_imageUrl", "text"),
            new Column("_extra", "text"),
            new Column("_read", "integer"),
            new Column("_time", "long"),
            new Column("_createTime", "long"),
            new Column("_commentTime", "long"),
            new Column("_type", "integer"),
            new Column("_topicContent", "text"),
            new Column("_topicImageUrl", "text"),
            new Column("_commentContent", "text"),
            new Column("_nickname", "text"),
            new Column("_headImageUrl", "text")
    };

    public MessageDao() {
        // Passes the table name and columns to DbTable, which provides database, tableName and
        // exists.
        super("table_message", COLUMNS);
    }

    /**
     * Looks each column up by name, so it works with select * whatever the column order.
     */
    private Message2 readMessage(Cursor c) {
        Message2 message = new Message2(c.getInt(c.getColumnIndex("_code")), c.getString(c.getColumnIndex("_text")));
        message.uniqueId = c.getString(c.getColumnIndex("_uniqueId"));
        message.title = c.getString(c.getColumnIndex("_title"));
        message.body = c.getString(c.getColumnIndex("_body"));
        message.content = c.getString(c.getColumnIndex("_content"));
        message.imageUrl = c.getString(c.getColumnIndex("_imageUrl"));
        message.extra = c.getString(c.getColumnIndex("_extra"));
        message.read = c.getInt(c.getColumnIndex("_read")) != 0;
        message.time = c.getLong(c.getColumnIndex("_time"));
        message.createTime = c.getLong(c.getColumnIndex("_createTime"));
        message.commentTime = c.getLong(c.getColumnIndex("_commentTime"));
        message.type = c.getInt(c.getColumnIndex("_type"));
        message.topicContent = c.getString(c.getColumnIndex("_topicContent"));
        message.topicImageUrl = c.getString(c.getColumnIndex("_topicImageUrl"));
        message.commentContent = c.getString(c.getColumnIndex("_commentContent"));
        message.nickname = c.getString(c.getColumnIndex("_nickname"));
        message.headImageUrl = c.getString(c.getColumnIndex("_headImageUrl"));
        return message;
    }

    /**
     * The cursor is closed even if reading a row throws. A null cursor gives an empty list.
     */
    private List<Message2> queryMessages(String sql, String[] args) {
        List<Message2> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
            while (c != null && c.moveToNext()) {
                result.add(readMessage(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Saves the message; a message with the same code and text replaces the stored one.
     */
    public void saveMessage(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("_code", message.code);
        values.put("_text", message.text);
        values.put("_uniqueId", message.uniqueId);
        values.put("_title", message.title);
        values.put("_body", message.body);
        values.put("_content", message.content);
        values.put("_imageUrl", message.imageUrl);
        values.put("_extra", message.extra);
        values.put("_read", message.read ? 1 : 0);
        values.put("_time", message.time);
        values.put("_createTime", message.createTime);
        values.put("_commentTime", message.commentTime);
        values.put("_type", message.type);
        values.put("_topicContent", message.topicContent);
        values.put("_topicImageUrl", message.topicImageUrl);
        values.put("_commentContent", message.commentContent);
        values.put("_nickname", message.nickname);
        values.put("_headImageUrl", message.headImageUrl);
        // Upsert key: a second save with the same code and text updates that row instead of adding
        // one. For example, re-saving a message after marking it read updates _read in place.
        String where = "_code=? and _text=?";
        String[] args = new String[]{String.valueOf(message.code), message.text};
        if (exists(where, args)) {
            database.update(tableName, values, where, args);
        } else {
            database.insert(tableName, null, values);
        }
    }

    /**
     * The messages of one code, newest first.
     */
    public List<Message2> getMessages(int code) {
        // Newest first by _time; rows with equal times come in no set order.
        return queryMessages(String.format("select * from %s where _code=? order by _time desc", tableName),
                new String[]{String.valueOf(code)});
    }

    /**
     * The newest message of every code, newest first.
     */
    public List<Message2> getLatestMessages() {
        // The correlated subquery keeps, for each code, the rows whose _time equals that code's
        // maximum. group by _code then leaves one row per code when two rows share that time.
        return queryMessages(String.format("select * from %s t where _time = (select max(_time) from %s where _code = t._code)"
                + " group by _code order by _time desc", tableName, tableName), null);
    }

    public int getUnreadCount(int code) {
        Cursor c = null;
        try {
            c = database.rawQuery(String.format("select count(*) from %s where _code=? and _read=0", tableName),
                    new String[]{String.valueOf(code)});
            // Returns 0 when the query yields no row.
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean hasUnread() {
        // True when at least one row of any code is unread.
        return exists("_read=0", null);
    }

    public void markRead(int code) {
        ContentValues values = new ContentValues();
        values.put("_read", 1);
        // Marks every row of the code read; rows of other codes are untouched.
        database.update(tableName, values, "_code=?", new String[]{String.valueOf(code)});
    }

    public void deleteBefore(long time) {
        // Strictly older than time; a row whose _time equals the cutoff is kept.
        database.delete(tableName, "_time<?", new String[]{String.valueOf(time)});
    }

    public void deleteAll() {
        // No where clause, so every row of the table is deleted.
        database.delete(tableName, null, null);
    }
}
