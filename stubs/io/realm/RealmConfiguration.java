/*
 * Stand-in for Realm's RealmConfiguration (Realm 1.x builder with a Context): holds the settings
 * the app gives; the name selects the in-memory store of the Realm stand-in.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    private final String realmFileName;
    private final byte[] encryptionKey;
    private final boolean deleteRealmIfMigrationNeeded;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        realmFileName = builder.name;
        encryptionKey = builder.key;
        deleteRealmIfMigrationNeeded = builder.deleteIfMigrationNeeded;
        schemaVersion = builder.schemaVersion;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {

        private String name = "default.realm";
        private byte[] key;
        private boolean deleteIfMigrationNeeded;
        private long schemaVersion;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            this.key = key.clone();
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
