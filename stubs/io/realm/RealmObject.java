// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import java.util.Collections;

/**
 * Base class of the models. A managed object is the very instance kept in the store; an unmanaged
 * one (new, or made by copyFromRealm) is a plain object.
 */
public abstract class RealmObject implements RealmModel {
    /** The instance through which this object was stored or loaded; null while unmanaged. */
    transient Realm realm;
    /** Set once the object is deleted, or replaced by a reload of the file. */
    transient boolean deleted;

    public RealmObject() {
    }

    public final boolean isManaged() {
        return realm != null;
    }

    /** Unmanaged objects are always valid; managed ones until deleted or every instance of their file is closed. */
    public final boolean isValid() {
        return realm == null || (!deleted && realm.store.isOpen());
    }

    /** The calling thread's instance for the object's file (the one that stored it when there is none). */
    public final Realm getRealm() {
        return realm == null ? null : Realm.current(realm);
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object has already been deleted.");
        }
        getRealm().checkInTransaction();
        realm.store.delete(Collections.singletonList(this));
    }
}
