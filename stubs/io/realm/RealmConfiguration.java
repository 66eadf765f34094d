/*
 * Stand-in for Realm's RealmConfiguration (Realm 1.x builder with a Context): keeps the name the
 * app gives, which selects the in-memory store of the Realm stand-in; the other settings have no
 * effect there.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    private final String realmFileName;

    private RealmConfiguration(Builder builder) {
        realmFileName = builder.name;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder(Context context) {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("no file name given");
            }
            name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
