/*
 * Lazily created singleton that holds three encrypted Realm configurations, for common, community
 * and message-center data. All three are at schema version 16, share one key and are built from
 * the application context. Only the community configuration can be reached from outside, through
 * getCommunityRealm.
 */
package com.branoro.mall;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DatabaseManager {

    private static final byte[] encryptionKey = new byte[64];

    private RealmConfiguration commonRealm;
    private RealmConfiguration communityRealm;
    private RealmConfiguration messageRealm;

    private static DatabaseManager instance;

    /**
     * Double-checked creation: the first caller's context builds the configurations, and the
     * contexts passed on later calls are ignored.
     */
    public static DatabaseManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DatabaseManager.class) {
                if (null == instance) {
                    instance = new DatabaseManager(context);
                }
            }
        }

        return instance;
    }

    protected DatabaseManager(Context context) {

        Context appContext = context.getApplicationContext();
        // deleteRealmIfMigrationNeeded makes Realm delete and recreate the file when the stored
        // schema differs, so cached data is dropped on a schema change rather than migrated.
        commonRealm = new RealmConfiguration.Builder(appContext)
                .name("common.realm")
                .encryptionKey(encryptionKey)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(16L)
                .build();
        communityRealm = new RealmConfiguration.Builder(appContext)
                .name("community.realm")
                .encryptionKey(encryptionKey)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(16L)
                .build();
        messageRealm = new RealmConfiguration.Builder(appContext)
                .name("MessageCenter.realm")
                .encryptionKey(encryptionKey)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(16L)
                .build();
    }

    /**
     * Each call returns a Realm instance bound to the calling thread, which the caller must close
     * when done.
     */
    public Realm getCommunityRealm() {
        return Realm.getInstance(communityRealm);
    }

}
