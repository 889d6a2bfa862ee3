/* Stand-in for the Realm database (io.realm): sort order of RealmResults.sort. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
