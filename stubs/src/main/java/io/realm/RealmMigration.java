/* Stand-in for the Realm database (io.realm): migration run when a store is opened with a higher schema version. */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
