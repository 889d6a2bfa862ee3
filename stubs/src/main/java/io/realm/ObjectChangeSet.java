/* Stand-in for the Realm database (io.realm): what happened to an object, handed to RealmObjectChangeListener. */
package io.realm;

public interface ObjectChangeSet {

    /** True when the object was deleted from the Realm. */
    boolean isDeleted();
}
