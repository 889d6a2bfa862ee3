/* Stand-in for the Realm database (io.realm): marker interface of the stored model classes. */
package io.realm;

public interface RealmModel {
}
