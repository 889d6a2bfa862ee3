/* Stand-in for the Realm database (io.realm): the live result of a query. Each read evaluates the query again on the
 * in-memory store (insertion order, or the sort order), so deletes and changes show at once; an iterator walks the
 * rows as they were when it was made. */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Field sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> rows() {
        List<RealmObject> matched = new ArrayList<>();
        for (RealmObject object : query.store.snapshot()) {
            if (query.matches(object)) {
                matched.add(object);
            }
        }
        if (sortField != null) {
            Comparator<RealmObject> comparator = new Comparator<RealmObject>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public int compare(RealmObject a, RealmObject b) {
                    Comparable x = (Comparable) a.valueOf(sortField);
                    Comparable y = (Comparable) b.valueOf(sortField);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(matched, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        List<E> rows = new ArrayList<>(matched.size());
        for (RealmObject object : matched) {
            rows.add(query.clazz.cast(object));
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    /** The same query sorted on a field of the bean. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, RealmObject.field(query.clazz, fieldName), sortOrder);
    }

    /** Deletes the object at this position from the store; only inside a write transaction. */
    public void deleteFromRealm(int location) {
        query.store.checkInTransaction();
        ((RealmObject) get(location)).deleteFromRealm();
    }
}
