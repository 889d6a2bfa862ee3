/* Stand-in for the Realm database (io.realm): a query over the objects of one class in the in-memory store; the
 * conditions compare the beans' declared fields by reflection. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    final Realm.Store store;
    final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(RealmObject.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** A live view: it is evaluated again on each read, so later changes and deletes show in it. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    /** The first matching object in insertion order, or null when none matches. */
    public E findFirst() {
        for (RealmObject object : store.snapshot()) {
            if (matches(object)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    boolean matches(RealmObject object) {
        if (object.getClass() != clazz) {
            return false;
        }
        for (int i = 0; i < fields.size(); i++) {
            Object value = object.valueOf(fields.get(i));
            if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
