/*
 * Base for one table: a subclass supplies a name and column list, and DatabaseHelper injects the
 * connection through bindDatabase. The shared helpers then build the schema, test for rows and run
 * transactions on that connection.
 */
package com.branoro.mall.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public abstract class DbTable {

    protected final String tableName;
    protected final Column[] columns;

    /**
     * Null until bound, and reset to null by DatabaseHelper.close.
     */
    protected SQLiteDatabase database;

    public DbTable(String tableName, final Column[] columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    protected static boolean exists(SQLiteDatabase database, String tableName, String where, String[] args) {
        String sql;
        // With no where clause this asks whether the table has any row at all.
        if (TextUtils.isEmpty(where)) {
            sql = String.format("select 1 from %s limit 1", tableName);
        } else {
            sql = String.format("select 1 from %s where %s limit 1", tableName, where);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            // limit 1 caps the count at one, so any match gives true.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void bindDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean exists(String where, String[] args) {
        return exists(database, tableName, where, args);
    }

    public String getTableName() {
        return tableName;
    }

    public Column[] getColumns() {
        return columns;
    }

    public void createTable() {
        StringBuilder builder = new StringBuilder();
        for (Column column : getColumns()) {
            // The comma is skipped only before the first column; KeyValueTable's columns give
            // "create table table_key_value (_key text,_value text)".
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(column.name);
            builder.append(" ");
            builder.append(column.type);
        }
        // This is a plain create table, so calling it when the table already exists throws
        // SQLException.
        String sql = String.format("create table %s (%s)", getTableName(), builder.toString());
        database.execSQL(sql);
    }

    public void beginTransaction() {
        // The transaction calls use the bound connection, so they need the table to be open.
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public static class Column {

        public final String name;
        public final String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

    }

}
