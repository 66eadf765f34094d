/*
 * Keeps the pictures attached to a topic within a section in a local SQLite table, storing each
 * picture's URL, description, priority and pixel size. savePictures inserts a batch in one
 * transaction, and getPictures rebuilds Picture objects for the same section and topic pair. Rows
 * are never updated in place. To replace a topic's pictures, delete them with deletePicture or
 * deleteBySection and save again.
 */
package com.branoro.mall.community.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.branoro.mall.community.model.Picture;
import com.branoro.mall.database.DbTable;

import java.util.ArrayList;
import java.util.List;

public class PictureDao extends DbTable {
    private static final String TAG = PictureDao.class.getSimpleName();
    private static final Column[] COLUMNS = new Column[]{
            new Column("_sectionId", "long"),
            new Column("_topicId", "long"),
            new Column("_url", "text"),
            new Column("_description", "text"),
            new Column("_priority", "integer"),
            new Column("_width", "integer"),
            new Column("_height", "integer")
    };

    public PictureDao() {
        super("table_community_picture", COLUMNS);
    }

    /**
     * Returns the stored pictures for the pair in query order, not sorted by the priority column,
     * or an empty list when none exist. The cursor is closed in finally even if a read fails.
     */
    public List<Picture> getPictures(long sectionId, long topicId) {
        List<Picture> resultList = new ArrayList<Picture>();
        String selectString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        String sql = String.format("select * from %s where %s", tableName, selectString);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c != null) {
                while (c.moveToNext()) {
                    Picture picture = new Picture();
                    picture.url = c.getString(c.getColumnIndex("_url"));
                    picture.title = c.getString(c.getColumnIndex("_description"));
                    picture.size = c.getInt(c.getColumnIndex("_priority"));
                    picture.width = c.getInt(c.getColumnIndex("_width"));
                    picture.height = c.getInt(c.getColumnIndex("_height"));

                    resultList.add(picture);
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
     * Removes the pictures of every topic in the section.
     */
    public void deleteBySection(long sectionId) {
        String selectString = String.format("%s=?", "_sectionId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId)};
        database.delete(tableName, selectString, selectionArgs);
    }

    /**
     * A null list is ignored and opens no transaction, while an empty list opens and commits one
     * with no inserts. Every entry becomes a new row, so saving the same picture twice stores it
     * twice. If any insert throws, the whole batch is rolled back.
     */
    public void savePictures(long sectionId, long topicId, List<Picture> pictures) {
        if (pictures != null) {
            database.beginTransaction();
            try {
                for (Picture picture : pictures) {
                    ContentValues values = new ContentValues();
                    values.put("_sectionId", sectionId);
                    values.put("_topicId", topicId);
                    values.put("_url", picture.url);
                    values.put("_description", picture.title);
                    values.put("_priority", picture.size);
                    values.put("_width", picture.width);
                    values.put("_height", picture.height);
                    database.insert(tableName, null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Removes all pictures of one topic within the section; deleteBySection widens this to every
     * topic of the section.
     */
    public void deletePicture(long sectionId, long topicId) {
        String selectString = String.format("%s=? and %s=?", "_sectionId",
                "_topicId");
        String[] selectionArgs = new String[]{String.valueOf(sectionId), String.valueOf(topicId)};
        database.delete(tableName, selectString, selectionArgs);
    }
}
