// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One thread's handle on the store of a configuration. As in Realm, getDefaultInstance returns the
 * same instance on the same thread, counting opens, and close() counts them down; transactions
 * belong to the instance. A commit writes the whole store to the configuration's file.
 */
public class Realm implements Closeable {
    private static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final RealmConfiguration configuration;
    final LocalStore store;
    private int openCount;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        store = LocalStore.forPath(configuration.getPath());
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = INSTANCES.get().computeIfAbsent(configuration.getPath(), p -> new Realm(configuration));
        if (realm.openCount++ == 0) {
            realm.store.opened(realm);
        }
        return realm;
    }

    @Override
    public void close() {
        if (openCount == 1 && inTransaction) {
            cancelTransaction();
        }
        if (openCount > 0 && --openCount == 0) {
            store.closed();
        }
    }

    public boolean isClosed() {
        return openCount == 0;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit(this);
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.rollback(this);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Runs the transaction and commits it; on an exception it is cancelled and the exception passed on. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            if (inTransaction) {
                commitTransaction();
            }
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Stores the object and every object it links to, updating stored objects with the same primary key. */
    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    /** As insertOrUpdate; returns the stored object (the argument itself unless its key was stored already). */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return (E) store.manage((RealmObject) object, this, new IdentityHashMap<>());
    }

    /** An unmanaged copy of the object and of all it links to; ignored and backlink fields stay unset. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) LocalStore.detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E e : objects) {
            result.add((E) LocalStore.detach(e, copies));
        }
        return result;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, () -> store.all(clazz));
    }

    /** Writes the last committed state to a new file (the file must not exist yet). */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file already exists: " + destination);
        }
        store.writeCopyTo(destination);
    }

    /** The calling thread's open instance for the same file, else the given one. */
    static Realm current(Realm realm) {
        Realm mine = INSTANCES.get().get(realm.getPath());
        return mine != null && !mine.isClosed() ? mine : realm;
    }

    void checkOpen() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
