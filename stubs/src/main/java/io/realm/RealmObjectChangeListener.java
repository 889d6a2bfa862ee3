/* Stand-in for the Realm database (io.realm): listener told when a stored object is changed or deleted. */
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {

    void onChange(T object, ObjectChangeSet changeSet);
}
