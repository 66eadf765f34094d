/*
 * Caches community sections as rows of a local SQLite table. Each row is identified by the pair of
 * section id and topic id and holds the section text, creator details, topic details, counters and
 * two flags. Reads go through querySections or getSection, which map each column onto a Section
 * field. Writes come in two styles: insertSection deletes the pair's rows and inserts a fresh one,
 * while saveSection updates in place when exists finds the pair and inserts otherwise. Counter
 * updates and deletes target rows by section, topic or creator, and batch inserts run in one
 * transaction.
 */
package com.branoro.mall.community.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.branoro.mall.community.model.Section;
import com.branoro.mall.database.DbTable;

import java.util.ArrayList;
import java.util.List;

public class SectionDao extends DbTable {
    private static final String TAG = SectionDao.class.getSimpleName();

    /**
     * Twenty columns: ids and times are longs, counters are integers, and _isLiked and _isAdmin
     * hold 1 for true and 0 for false.
     */
    private static final Column[] COLUMNS = new Column[]{
            new Column("_sectionId", "long"),
            new Column("_sectionName", "text"),
            new Column("_sentence", "text"),
            new Column("_sectionUrl", "text"),
            new Column("_creatorUin", "long"),
            new Column("_creatorNickname", "text"),
            new Column("_creatorHeadUrl", "text"),
            new Column("_createTime", "long"),
            new Column("_modifyTime", "long"),
            new Column("_topicId", "long"),
            new Column("_topicName", "text"),
            new Column("_topicDescription", "text"),
            new Column("_topicUrl", "text"),
            new Column("_viewTotal", "integer"),
            new Column("_isLiked", "integer"),
            new Column("_likeTotal", "integer"),
            new Column("_pictureTotal", "integer"),
            new Column("_commentTotal", "integer"),
            new Column("_shareTotal", "integer"),
            new Column("_isAdmin", "integer")
    };

    /**
     * The caller supplies the table name, so the same column set can back more than one table.
     */
    public SectionDao(String tableName) {
        super(tableName, COLUMNS);
    }

    /**
     * Shared reader for list queries. A null or empty selection builds a query over the whole
     * table; otherwise the selection follows where and its placeholders are bound from
     * selectionArgs. It returns an empty list when no row matches and closes the cursor even on
     * failure.
     */
    private List<Section> querySections(String selection, String[] selectionArgs) {
        List<Section> resultList = new ArrayList<Section>();
        String sql = TextUtils.isEmpty(selection) ? String.format("select * from %s", tableName)
                : String.format("select * from %s where %s", tableName, selection);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    Section section = new Section();

                    section.id = c.getLong(c.getColumnIndex("_sectionId"));
                    section.title = c.getString(c.getColumnIndex("_sectionName"));
                    section.content = c.getString(c.getColumnIndex("_sentence"));
                    section.author = c.getString(c.getColumnIndex("_sectionUrl"));
                    section.time = c.getLong(c.getColumnIndex("_creatorUin"));
                    section.avatar = c.getString(c.getColumnIndex("_creatorNickname"));
                    section.image = c.getString(c.getColumnIndex("_creatorHeadUrl"));
                    section.viewCount = c.getLong(c.getColumnIndex("_createTime"));
                    section.replyCount = c.getLong(c.getColumnIndex("_modifyTime"));
                    section.topicId = c.getLong(c.getColumnIndex("_topicId"));
                    section.topicName = c.getString(c.getColumnIndex("_topicName"));
                    section.extra = c.getString(c.getColumnIndex("_topicDescription"));
                    section.topicUrl = c.getString(c.getColumnIndex("_topicUrl"));
                    section.commentCount = c.getInt(c.getColumnIndex("_viewTotal"));
                    // Both flags read back as true for any nonzero integer, matching the 1 or 0
                    // written by the insert, save and count-update methods.
                    section.top = c.getInt(c.getColumnIndex("_isLiked")) != 0;
                    section.replyNum = c.getInt(c.getColumnIndex("_likeTotal"));
                    section.commentTotal = c.getInt(c.getColumnIndex("_pictureTotal"));
                    section.pictureTotal = c.getInt(c.getColumnIndex("_commentTotal"));
                    section.replyTotal = c.getInt(c.getColumnIndex("_shareTotal"));
                    section.pinned = c.getInt(c.getColumnIndex("_isAdmin")) != 0;
                    resultList.add(section);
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
     * Looks up a single row for the section and topic pair. Because of limit 1, only the first
     * match is read even if several rows share the pair. Returns null when no row matches, so
     * callers must check the result before using it.
     */
    public Section getSection(long sectionId, long topicId) {
        Section section = null;
        String sql = String.format("select * from %s where %s=? and %s=? limit 1", tableName,
                "_sectionId", "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c != null) {
                if (c.moveToNext()) {
                    section = new Section();

                    section.id = c.getLong(c.getColumnIndex("_sectionId"));
                    section.title = c.getString(c.getColumnIndex("_sectionName"));
                    section.content = c.getString(c.getColumnIndex("_sentence"));
                    section.author = c.getString(c.getColumnIndex("_sectionUrl"));
                    section.time = c.getLong(c.getColumnIndex("_creatorUin"));
                    section.avatar = c.getString(c.getColumnIndex("_creatorNickname"));
                    section.image = c.getString(c.getColumnIndex("_creatorHeadUrl"));
                    section.viewCount = c.getLong(c.getColumnIndex("_createTime"));
                    section.replyCount = c.getLong(c.getColumnIndex("_modifyTime"));
                    section.topicId = c.getLong(c.getColumnIndex("_topicId"));
                    section.topicName = c.getString(c.getColumnIndex("_topicName"));
                    section.extra = c.getString(c.getColumnIndex("_topicDescription"));
                    section.topicUrl = c.getString(c.getColumnIndex("_topicUrl"));
                    section.commentCount = c.getInt(c.getColumnIndex("_viewTotal"));
                    section.top = c.getInt(c.getColumnIndex("_isLiked")) != 0;
                    section.replyNum = c.getInt(c.getColumnIndex("_likeTotal"));
                    section.commentTotal = c.getInt(c.getColumnIndex("_pictureTotal"));
                    section.pictureTotal = c.getInt(c.getColumnIndex("_commentTotal"));
                    section.replyTotal = c.getInt(c.getColumnIndex("_shareTotal"));
                    section.pinned = c.getInt(c.getColumnIndex("_isAdmin")) != 0;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return section;
    }

    /**
     * Passing null for both arguments makes querySections read every row without a where clause.
     */
    public List<Section> getAllSections() {
        return querySections(null, null);
    }

    /**
     * Returns every section row whose creator id matches, across all sections and topics.
     */
    public List<Section> getSectionsByCreator(long creatorUin) {
        String selection = String.format("%s=?", "_creatorUin");
        String[] selectionArgs = new String[]{String.valueOf(creatorUin)};
        return querySections(selection, selectionArgs);
    }

    /**
     * Sets the share counter on every row of the section, across all its topics. If no row exists,
     * nothing is written and no row is created.
     */
    public void updateShareTotal(long sectionId, int total) {
        ContentValues values = new ContentValues();
        values.put("_shareTotal", total);
        String selectionString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.update(tableName, values, selectionString, selectionArgs);
    }

    /**
     * Afterwards the pair has exactly one row, because the delete first removes every earlier
     * match, however many there were. All twenty columns are written from the given Section.
     */
    public void insertSection(Section section) {
        // replace any existing row for this section and topic
        deleteSection(section.id, section.topicId);
        ContentValues values = new ContentValues();
        values.put("_sectionId", section.id);
        values.put("_sectionName", section.title);
        values.put("_sentence", section.content);
        values.put("_sectionUrl", section.author);
        values.put("_creatorUin", section.time);
        values.put("_creatorNickname", section.avatar);
        values.put("_creatorHeadUrl", section.image);
        values.put("_createTime", section.viewCount);
        values.put("_modifyTime", section.replyCount);
        values.put("_topicId", section.topicId);
        values.put("_topicName", section.topicName);
        values.put("_topicDescription", section.extra);
        values.put("_topicUrl", section.topicUrl);
        values.put("_viewTotal", section.commentCount);
        values.put("_isLiked", section.top ? 1 : 0);
        values.put("_likeTotal", section.replyNum);
        values.put("_pictureTotal", section.commentTotal);
        values.put("_commentTotal", section.pictureTotal);
        values.put("_shareTotal", section.replyTotal);
        values.put("_isAdmin", section.pinned ? 1 : 0);
        database.insert(tableName, null, values);
    }

    /**
     * Runs insertSection for each entry in one transaction, so a failure on any entry rolls back
     * all the deletes and inserts done so far. If the list holds the same pair twice, the later
     * entry wins, because its delete removes the row the earlier entry inserted.
     */
    public void insertSections(List<Section> sections) {
        database.beginTransaction();
        try {
            for (Section section : sections) {
                insertSection(section);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the rows of every section that shares the topic id, through the shared list reader.
     */
    public List<Section> getSectionsByTopic(long topicId) {
        String selection = String.format("%s=?", "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(topicId)};
        return querySections(selection, selectionArgs);
    }

    /**
     * A null where clause deletes every row of this table.
     */
    public void clearAll() {
        database.delete(tableName, null, null);
    }

    /**
     * Like updateShareTotal, this sets the counter on every topic row of the section and creates
     * nothing when none exist.
     */
    public void updateCommentTotal(long sectionId, int total) {
        ContentValues values = new ContentValues();
        values.put("_commentTotal", total);
        String selectionString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.update(tableName, values, selectionString, selectionArgs);
    }

    public void deleteSection(long sectionId, long topicId) {
        String selectionString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        database.delete(tableName, selectionString, selectionArgs);
    }

    /**
     * Upsert keyed on section id and topic id. Unlike insertSection, it never deletes, so an
     * existing row is rewritten in place. For example, saving section 3 with topic 9 inserts a row
     * on the first call and updates that same row on every later call.
     */
    public void saveSection(Section section) {
        ContentValues values = new ContentValues();
        values.put("_sectionName", section.title);
        values.put("_sentence", section.content);
        values.put("_sectionUrl", section.author);
        values.put("_creatorUin", section.time);
        values.put("_creatorNickname", section.avatar);
        values.put("_creatorHeadUrl", section.image);
        values.put("_createTime", section.viewCount);
        values.put("_modifyTime", section.replyCount);
        values.put("_topicName", section.topicName);
        values.put("_topicDescription", section.extra);
        values.put("_topicUrl", section.topicUrl);
        values.put("_viewTotal", section.commentCount);
        values.put("_isLiked", section.top ? 1 : 0);
        values.put("_likeTotal", section.replyNum);
        values.put("_pictureTotal", section.commentTotal);
        values.put("_commentTotal", section.pictureTotal);
        values.put("_shareTotal", section.replyTotal);
        values.put("_isAdmin", section.pinned ? 1 : 0);
        String selectionString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(section.id), String.valueOf(section.topicId)};
        if (exists(selectionString, selectionArgs)) {
            database.update(tableName, values, selectionString, selectionArgs);
        } else {
            // The key columns are added only for an insert; on the update path the selection
            // already fixes them.
            values.put("_sectionId", section.id);
            values.put("_topicId", section.topicId);
            database.insert(tableName, null, values);
        }
    }

    /**
     * Removes the section's rows for every topic, whereas deleteSection removes only one pair.
     */
    public void deleteBySection(long sectionId) {
        String selectString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.delete(tableName, selectString, selectionArgs);
    }

    /**
     * Rewrites only the view, like, comment and share counters and the liked flag on the pair's
     * row. Picture total, names, URLs and every other column keep their stored values. If the row
     * is absent, nothing is created.
     */
    public void updateCounts(Section section) {
        ContentValues values = new ContentValues();
        values.put("_viewTotal", section.commentCount);
        values.put("_isLiked", section.top ? 1 : 0);
        values.put("_likeTotal", section.replyNum);
        values.put("_commentTotal", section.pictureTotal);
        values.put("_shareTotal", section.replyTotal);
        String selectionString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(section.id), String.valueOf(section.topicId)};
        database.update(tableName, values, selectionString, selectionArgs);
    }

    /**
     * Deletes every row whose creator id matches, across all sections and topics.
     */
    public void deleteByCreator(long creatorUin) {
        String selectString = String.format("%s=?", "_creatorUin");
        String[] selectionArgs = new String[]{String.valueOf(creatorUin)};
        database.delete(tableName, selectString, selectionArgs);
    }


    /**
     * Deletes every row tied to the topic id, whatever its section id.
     */
    public void deleteByTopic(long topicId) {
        String selectString = String.format("%s=?", "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(topicId)};
        database.delete(tableName, selectString, selectionArgs);
    }
}
