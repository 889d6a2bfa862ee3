/* Stand-in for the Realm database (io.realm): base class of the stored beans. A bean made by Realm.createObject
 * belongs to its store until it is deleted; its own fields hold its values. */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RealmObject implements RealmModel {
    transient Realm.Store store;
    transient boolean deleted;
    private transient List<RealmObjectChangeListener<?>> listeners;
    private transient Object[] lastValues;

    /** Removes this object from its store; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store.checkInTransaction();
        store.delete(this);
    }

    /** The listener is told at each commit that deletes or changes this object. */
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null || deleted) {
            throw new IllegalArgumentException("Only valid RealmObjects managed by Realm can be observed.");
        }
        // Listeners are registered from any thread here, whereas Realm throws an
        // IllegalStateException when the calling thread has no Looper.
        synchronized (store) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // A listener added twice is kept twice, so it is called twice per change; Realm keeps
            // a single registration for it.
            listeners.add(listener);
            lastValues = values();
            if (!store.watched.contains(this)) {
                store.watched.add(this);
            }
        }
    }

    void notifyIfChanged() {
        Object[] current = values();
        if (!Arrays.equals(current, lastValues)) {
            lastValues = current;
            notifyListeners(false);
        }
    }

    @SuppressWarnings("unchecked")
    void notifyListeners(final boolean isDeleted) {
        if (listeners == null) {
            return;
        }
        List<RealmObjectChangeListener<?>> toCall = new ArrayList<>(listeners);
        if (isDeleted) {
            listeners = null;
        }
        ObjectChangeSet changeSet = new ObjectChangeSet() {
            @Override
            public boolean isDeleted() {
                return isDeleted;
            }
        };
        // Listeners are called at once on the thread that runs this method, whereas Realm delivers
        // object notifications later on the Looper thread that registered them.
        for (RealmObjectChangeListener<?> listener : toCall) {
            ((RealmObjectChangeListener<RealmModel>) listener).onChange(this, changeSet);
        }
    }

    private Object[] values() {
        List<Field> fields = fields(getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = valueOf(fields.get(i));
        }
        return values;
    }

    Object valueOf(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fields of a bean class: its own and its superclasses' below RealmObject, static ones left out. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }
}
