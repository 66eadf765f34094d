/*
 * Owns one SQLite connection for a set of DbTable objects, which subclasses register in their
 * constructor before open is called. open builds an SQLiteOpenHelper and fetches a writable
 * database. Its callbacks create every table on first use, bind each table to the connection on
 * every open, and rebuild tables on a version change while keeping their shared columns. close
 * releases the connection and unbinds the tables, so their queries need another open first.
 */
package com.branoro.mall.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DatabaseHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();

    private OpenHelper openHelper;

    protected String dbPath;
    private SQLiteDatabase database;

    /**
     * Guards open and close so concurrent callers cannot build two helpers or close a connection
     * while it is being opened.
     */
    protected final Object lock = new Object();

    protected Context context;
    protected int version;
    protected String name;

    /**
     * Registration order is the order in which tables are created and bound.
     */
    private final List<DbTable> tables = new ArrayList<>();

    public DatabaseHelper(Context context, int version, String name) {
        this.context = context;
        this.version = version;
        this.name = name;
    }

    protected void registerTable(DbTable table) {
        tables.add(table);
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void open() {
        synchronized (lock) {
            // The path is resolved once: a subclass may set dbPath or override getDatabaseName,
            // and with neither the plain name is used.
            if (TextUtils.isEmpty(dbPath)) {
                dbPath = getDatabaseName();
            }
            String databaseName ;
            if (!TextUtils.isEmpty(dbPath)) {
                FileUtils.createPath(dbPath);
                databaseName = dbPath;
            } else {
                databaseName = name;
            }
            // The helper is built once and kept after close, so a later open reuses it with the
            // same name and version.
            if (openHelper == null) {
                openHelper =  new OpenHelper(context, databaseName, null, version);
            }
            // The connection is fetched again only when there is none or it was closed, so calling
            // open while already open keeps the current one.
            if (database == null || !database.isOpen()) {
                database = openHelper.getWritableDatabase();
            }
        }
    }

    public void close() {
        synchronized (lock) {
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
            for (DbTable table : tables) {
                table.bindDatabase(null);
            }
        }
    }

    /**
     * Hook for subclasses; null means there is no separate path.
     */
    protected String getDatabaseName() {
        return null;
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Moves every existing table aside, recreates the schema and copies the shared columns back.
        private void migrate(SQLiteDatabase database) {
            List<String> tableNames = TableUtils.listTables(database);
            String tmp;
            for (String name : tableNames) {
                // Skips leftovers from an earlier run so they are not renamed again to
                // name_tmp_tmp.
                if (name.endsWith("_tmp")) {
                    continue;
                }
                try {
                    tmp = name + "_tmp";
                    // Drops any stale copy first, because the rename fails if the target name is
                    // already taken.
                    TableUtils.dropTable(database, tmp);
                    TableUtils.renameTable(database, name, tmp);
                } catch (SQLException e) {
                    Logger.warn(TAG, String.format("rename table[%s] failed", name));
                    e.printStackTrace();
                }
            }
            // With the old tables moved aside, the registered tables can be created under their
            // own names again.
            onCreate(database);
            String value;
            for (String name : tableNames) {
                if (name.endsWith("_tmp")) {
                    continue;
                }
                try {
                    value = name + "_tmp";
                    // Only columns that both versions share are copied; a table that is no longer
                    // registered has no new counterpart, so nothing is copied and only its _tmp
                    // copy remains.
                    TableUtils.copyColumns(database, value, name);
                } catch (SQLException e) {
                    Logger.warn(TAG, String.format("recover table[%s] failed", name));
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase database) {
            super.onConfigure(database);
            database.setLocale(Locale.CHINA);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Binds before createTable because createTable runs on the table's own database field.
            for (DbTable table : tables) {
                table.bindDatabase(database);
                table.createTable();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase database) {
            super.onOpen(database);
            for (DbTable table : tables) {
                table.bindDatabase(database);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Logger.info(TAG, String.format("upgrade database(%s -> %s)", oldVersion, newVersion));
            // Any exception escaping migrate is logged and dropped, so open still gets its
            // connection.
            try {
                migrate(database);
            } catch (Exception e) {
                Logger.error(TAG, "upgrade database failed");
                e.printStackTrace();
            }
        }

    }

}
