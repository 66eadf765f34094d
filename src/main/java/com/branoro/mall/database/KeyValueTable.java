/*
 * Persists string values under string keys in one two-column table, updating the row for an
 * existing key and inserting one otherwise.
 */
package com.branoro.mall.database;

import android.content.ContentValues;
import android.database.Cursor;

public class KeyValueTable extends DbTable {

    private static final Column[] COLUMNS = new Column[] {
            new Column("_key", "text"),
            new Column("_value", "text")
    };

    public KeyValueTable() {
        super("table_key_value", COLUMNS);
    }

    public String getValue(String key) {
        String sql = String.format("select * from %s where %s=?",
                tableName, "_key");
        String[] args = new String[]{key};
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            // Only the first matching row is read; a missing key returns an empty string, while a
            // stored null comes back as null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("_value"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public void putValue(String key, String value) {
        ContentValues values = new ContentValues();
        // The key is added only on insert, so an update changes just the value.
        values.put("_value", value);
        String where = String.format("%s=?", "_key");
        String[] args = new String[] { key };
        // Keeping one row per key depends on this check, since the table has no unique constraint.
        if (exists(where, args)) {
            database.update(tableName, values, where, args);
        } else {
            values.put("_key", key);
            database.insert(tableName, null, values);
        }
    }

    public void removeValue(String key) {
        String where = String.format("%s=?", "_key");
        String[] args = new String[] { key };
        // Deleting a key that is absent changes nothing.
        database.delete(tableName, where, args);
    }

}
