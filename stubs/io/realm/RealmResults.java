// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * The result of a query or a backlink field. It is live: every read evaluates it again, so it
 * follows each change at once. An iterator walks the result as it was when the iteration started.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Supplier<List<E>> source;

    RealmResults(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
    }

    private List<E> current() {
        return Collections.unmodifiableList(source.get());
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return current().iterator();
    }

    /** The calling thread's instance for the file (the one that made these results when there is none). */
    public Realm getRealm() {
        return Realm.current(realm);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, () -> new ArrayList<>(current()));
    }

    public Number max(String fieldName) {
        return RealmQuery.max(current(), fieldName);
    }

    public boolean deleteAllFromRealm() {
        getRealm().checkInTransaction();
        List<E> items = current();
        ArrayList<RealmObject> objects = new ArrayList<>();
        for (E e : items) {
            objects.add((RealmObject) e);
        }
        realm.store.delete(objects);
        return !objects.isEmpty();
    }

    public void setBoolean(String fieldName, boolean value) {
        getRealm().checkInTransaction();
        for (E e : current()) {
            LocalStore.write(e, fieldName, value);
        }
    }
}
