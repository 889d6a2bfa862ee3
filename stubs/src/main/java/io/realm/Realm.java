/* Stand-in for the Realm database (io.realm): a small in-memory store, living for the process, with the members the
 * app calls. Instances opened with the same configuration name share one store; changes are made inside a write
 * transaction (one writer at a time, as in Realm); object change listeners are told at commit, on the committing
 * thread. Nothing is written to disk. */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context;
    }

    static synchronized void checkInitialized() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
    }

    /** Opens the store named by the configuration; a higher schema version than the store's runs the migration. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (STORES) {
            Store store = STORES.get(configuration.name);
            if (store == null) {
                store = new Store(configuration.schemaVersion);
                STORES.put(configuration.name, store);
            } else if (configuration.schemaVersion < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + store.schemaVersion + ".");
            } else if (configuration.schemaVersion > store.schemaVersion) {
                if (configuration.migration == null) {
                    throw new IllegalStateException("Migration is required for " + configuration.name);
                }
                configuration.migration.migrate(new DynamicRealm(store.schema), store.schemaVersion,
                        configuration.schemaVersion);
                store.schemaVersion = configuration.schemaVersion;
            }
            return new Realm(store);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
    }

    /** Ends the write transaction, then tells the listeners of deleted and changed objects. */
    public void commitTransaction() {
        checkOpen();
        store.checkInTransaction();
        List<RealmObject> deleted;
        List<RealmObject> watched;
        synchronized (store) {
            deleted = new ArrayList<>(store.deletedInTransaction);
            store.deletedInTransaction.clear();
            watched = new ArrayList<>(store.watched);
        }
        store.writeLock.unlock();
        for (RealmObject object : deleted) {
            object.notifyListeners(true);
        }
        for (RealmObject object : watched) {
            object.notifyIfChanged();
        }
    }

    /** A new object of the class, added to the store; the caller fills it inside the transaction. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        store.checkInTransaction();
        if (!RealmObject.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm");
        }
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        RealmObject realmObject = (RealmObject) object;
        realmObject.store = store;
        synchronized (store) {
            store.objects.add(realmObject);
        }
        return object;
    }

    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        synchronized (store) {
            for (RealmObject object : new ArrayList<>(store.objects)) {
                store.delete(object);
            }
        }
    }

    /** This instance becomes unusable; the store and the other instances on it stay. An open transaction ends. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        while (store.writeLock.isHeldByCurrentThread()) {
            store.writeLock.unlock();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The objects of one named store, shared by every Realm instance opened on it. */
    static final class Store {
        final List<RealmObject> objects = new ArrayList<>();
        final List<RealmObject> watched = new ArrayList<>();
        final List<RealmObject> deletedInTransaction = new ArrayList<>();
        final ReentrantLock writeLock = new ReentrantLock();
        final RealmSchema schema = new RealmSchema();
        long schemaVersion;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException(
                        "Changing Realm data can only be done from inside a transaction.");
            }
        }

        synchronized List<RealmObject> snapshot() {
            return new ArrayList<>(objects);
        }

        synchronized void delete(RealmObject object) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    break;
                }
            }
            for (int i = 0; i < watched.size(); i++) {
                if (watched.get(i) == object) {
                    watched.remove(i);
                    deletedInTransaction.add(object);
                    break;
                }
            }
            object.deleted = true;
        }
    }
}
