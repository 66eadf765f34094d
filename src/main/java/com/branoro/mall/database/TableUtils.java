/*
 * Static schema helpers used during migration: listing tables, checking existence, renaming,
 * dropping, and copying rows between tables whose columns differ. renameTable and dropTable check
 * tableExists first, so a missing table is skipped instead of raising an error.
 */
package com.branoro.mall.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TableUtils {

    public static final String TAG = TableUtils.class.getSimpleName();

    public static List<String> listTables(SQLiteDatabase database) {
        List<String> tables = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // Returns table and view names from both the main and temp schemas, sorted by name,
        // leaving out main's internal sqlite_ tables.
        sql.append("SELECT name FROM sqlite_master ");
        sql.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
        sql.append("UNION ALL ");
        sql.append("SELECT name FROM sqlite_temp_master ");
        sql.append("WHERE type IN ('table','view') ");
        sql.append("ORDER BY 1");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    tables.add(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tables;
    }

    public static void renameTable(SQLiteDatabase database, String oldName, String newName) {
        if (tableExists(database, oldName)) {
            // Names are formatted straight into the SQL, since SQLite cannot bind identifiers as
            // arguments.
            String sql = String.format("alter table %s rename to %s", oldName, newName);
            database.execSQL(sql);
        }
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        if (tableName == null) {
            return false;
        }
        // Null, empty or blank names count as missing; any other name is trimmed before the
        // lookup.
        tableName = tableName.trim();
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        // Only main-schema entries of type table match, so views and temp tables report false.
        String sql = "select count(*) from sqlite_master where type ='table' and name =?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { tableName });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static List<String> getColumnNames(SQLiteDatabase database, String tableName) {
        List<String> columnNames = new ArrayList<>();
        if (tableExists(database, tableName)) {
            // Each row of table_info describes one column in declaration order, with its name at
            // index 1.
            String sql = String.format("pragma table_info(%s)", tableName);
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        columnNames.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return columnNames;
    }

    public static void copyColumns(SQLiteDatabase database, String source, String target) {
        List<String> sourceColumns = getColumnNames(database, source);
        List<String> targetColumns = getColumnNames(database, target);
        // If either table is missing or has no columns, nothing is copied.
        if (!sourceColumns.isEmpty() && !targetColumns.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            // Keeps the target's column order and only names the source also has; source (a,b,c)
            // and target (b,c,d) give "insert into target (b,c) select b,c from source", leaving d
            // at its default.
            for (String name : targetColumns) {
                if (sourceColumns.contains(name)) {
                    buffer.append(name + ",");
                }
            }
            // Drops the trailing comma; with no shared column no statement runs.
            if (buffer.length() >= 1) {
                String names = buffer.substring(0, buffer.length() - 1);
                String sql = String.format("insert into %s (%s) select %s from %s", target, names, names, source);
                database.execSQL(sql);
            }
        }
    }

    public static void dropTable(SQLiteDatabase database, String tableName) {
        if (tableExists(database, tableName)) {
            String sql = String.format("drop table %s", tableName);
            database.execSQL(sql);
        }
    }

}
