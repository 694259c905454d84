// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A list field of a model: model objects (stored as links) or plain values. */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    /** Deletes every managed element from its Realm and empties the list. */
    public void deleteAllFromRealm() {
        ArrayList<RealmObject> managed = new ArrayList<>();
        for (E e : this) {
            if (e instanceof RealmObject && ((RealmObject) e).isManaged()) {
                managed.add((RealmObject) e);
            }
        }
        if (!managed.isEmpty()) {
            Realm realm = managed.get(0).getRealm();
            realm.checkInTransaction();
            realm.store.delete(managed);
        }
        clear();
    }
}
