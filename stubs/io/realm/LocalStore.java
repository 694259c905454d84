// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects of one file, per model class, in insertion order; they are the app's own instances.
 * The file is JSON: {"schemaVersion": n, "classes": {class name: {"fields": [...], "objects":
 * [{field: value}]}}}, where a link is the index of its target in the target class's "objects".
 * It is read when the first instance opens and it differs from what was last written, and it is
 * rewritten on every commit.
 */
final class LocalStore {
    private static final Map<String, LocalStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File file;
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    /** Objects deleted since the last commit, so that a rollback brings back the same instances. */
    private final List<RealmObject> removed = new ArrayList<>();
    private String committed;
    private int openCount;
    private long schemaVersion;

    private LocalStore(String path) {
        file = new File(path);
    }

    static synchronized LocalStore forPath(String path) {
        return STORES.computeIfAbsent(path, LocalStore::new);
    }

    synchronized void opened(Realm realm) {
        if (openCount++ > 0) {
            return;
        }
        RealmConfiguration configuration = realm.configuration;
        schemaVersion = configuration.getSchemaVersion();
        String text = file.exists() ? unchecked(() -> Files.readString(file.toPath())) : null;
        if (Objects.equals(text, committed)) {
            return;
        }
        committed = text;
        JsonObject root = lastCommitted();
        long fileVersion = root.get("schemaVersion").getAsLong();
        if (fileVersion < schemaVersion && configuration.getMigration() != null) {
            configuration.getMigration().migrate(new DynamicRealm(root.getAsJsonObject("classes")), fileVersion, schemaVersion);
            root.addProperty("schemaVersion", schemaVersion);
            save(file, root);
        }
        restore(root, realm, false);
    }

    synchronized boolean isOpen() {
        return openCount > 0;
    }

    synchronized void closed() {
        openCount--;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        return new ArrayList<>((List<E>) objects.getOrDefault(type, Collections.emptyList()));
    }

    private boolean holds(RealmObject o) {
        return o.realm != null && !o.deleted && o.realm.store == this;
    }

    /**
     * Stores o, or copies its fields into the stored object with the same primary key, and does the
     * same for each object it links to, pointing the links at the stored objects. Returns the stored
     * object; one that is stored already is returned as it is.
     */
    @SuppressWarnings("unchecked")
    synchronized RealmObject manage(RealmObject o, Realm realm, Map<Object, Object> done) {
        if (done.containsKey(o) || holds(o)) {
            return (RealmObject) done.getOrDefault(o, o);
        }
        Meta meta = meta(o.getClass());
        List<RealmObject> list = objects.computeIfAbsent(o.getClass(), k -> new ArrayList<>());
        RealmObject target = null;
        for (RealmObject x : meta.key == null ? Collections.<RealmObject>emptyList() : list) {
            target = Objects.equals(get(meta.key, x), get(meta.key, o)) ? x : target;
        }
        if (target == null) {
            target = o;
            list.add(o);
            o.realm = realm;
            o.deleted = false;
            linkBack(o, meta);
        }
        done.put(o, target);
        for (Field f : meta.stored) {
            Object v = get(f, o);
            if (v instanceof RealmObject) {
                v = manage((RealmObject) v, realm, done);
            } else if (v instanceof RealmList) {
                List<Object> items = new ArrayList<>((List<Object>) v);
                RealmList<Object> copy = target == o ? (RealmList<Object>) v : new RealmList<>();
                copy.clear();
                for (Object item : items) {
                    copy.add(item instanceof RealmObject ? manage((RealmObject) item, realm, done) : item);
                }
                v = copy;
            }
            set(f, target, v);
        }
        return target;
    }

    /** Deletes the objects and, as Realm does, clears every link to them. */
    synchronized void delete(Collection<? extends RealmObject> items) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : items) {
            if (holds(o)) {
                objects.get(o.getClass()).removeIf(x -> x == o);
                o.deleted = true;
                removed.add(o);
                gone.add(o);
            }
        }
        for (List<RealmObject> list : objects.values()) {
            for (RealmObject x : list) {
                for (Field f : meta(x.getClass()).stored) {
                    Object v = get(f, x);
                    if (gone.contains(v)) {
                        set(f, x, null);
                    } else if (v instanceof RealmList) {
                        ((List<?>) v).removeIf(gone::contains);
                    }
                }
            }
        }
    }

    /**
     * Stores the objects that stored objects were given links to (a managed Realm object stores
     * them on assignment), drops links to deleted ones, and writes the file.
     */
    @SuppressWarnings("unchecked")
    synchronized void commit(Realm realm) {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (List<RealmObject> list : new ArrayList<>(objects.values())) {
            for (RealmObject x : new ArrayList<>(list)) {
                for (Field f : meta(x.getClass()).stored) {
                    Object v = get(f, x);
                    if (v instanceof RealmObject) {
                        set(f, x, ((RealmObject) v).deleted ? null : manage((RealmObject) v, realm, done));
                    } else if (v instanceof RealmList) {
                        List<Object> items = (List<Object>) v;
                        items.removeIf(item -> item instanceof RealmObject && ((RealmObject) item).deleted);
                        items.replaceAll(item -> item instanceof RealmObject ? manage((RealmObject) item, realm, done) : item);
                    }
                }
            }
        }
        removed.clear();
        save(file, serialize());
    }

    /** Puts back the last committed state, into the same instances where their key is still known. */
    synchronized void rollback(Realm realm) {
        restore(lastCommitted(), realm, true);
    }

    synchronized void writeCopyTo(File destination) {
        save(destination, lastCommitted());
    }

    private JsonObject lastCommitted() {
        return committed != null ? JsonParser.parseString(committed).getAsJsonObject() : empty();
    }

    private void save(File destination, JsonObject root) {
        String text = GSON.toJson(root);
        destination.getAbsoluteFile().getParentFile().mkdirs();
        unchecked(() -> Files.writeString(destination.toPath(), text));
        if (destination == file) {
            committed = text;
        }
    }

    private JsonObject serialize() {
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> list : objects.values()) {
            for (int i = 0; i < list.size(); i++) {
                index.put(list.get(i), i);
            }
        }
        JsonObject classes = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> e : objects.entrySet()) {
            Meta meta = meta(e.getKey());
            JsonArray fields = new JsonArray();
            JsonArray rows = new JsonArray();
            meta.stored.forEach(f -> fields.add(f.getName()));
            for (RealmObject x : e.getValue()) {
                JsonObject row = new JsonObject();
                for (Field f : meta.stored) {
                    Object v = get(f, x);
                    JsonElement value;
                    if (v instanceof RealmObject) {
                        value = GSON.toJsonTree(index.get(v));
                    } else if (v instanceof RealmList && isModel(elementType(f))) {
                        JsonArray links = new JsonArray();
                        ((List<?>) v).stream().filter(index::containsKey).forEach(item -> links.add(index.get(item)));
                        value = links;
                    } else {
                        value = GSON.toJsonTree(v);
                    }
                    row.add(f.getName(), value);
                }
                rows.add(row);
            }
            JsonObject table = new JsonObject();
            table.add("fields", fields);
            table.add("objects", rows);
            classes.add(e.getKey().getName(), table);
        }
        JsonObject root = empty();
        root.add("classes", classes);
        return root;
    }

    private JsonObject empty() {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        root.add("classes", new JsonObject());
        return root;
    }

    /**
     * Makes the store hold what root describes. With reuse, an object whose class and primary key
     * were held before (stored, or deleted since the last commit) is filled in place; every other
     * earlier object ends up deleted.
     */
    private void restore(JsonObject root, Realm realm, boolean reuse) {
        // deleted ones last: a key deleted and then given to a new object is the deleted one's
        List<RealmObject> previous = new ArrayList<>();
        objects.values().forEach(previous::addAll);
        previous.addAll(removed);
        Map<List<Object>, RealmObject> byKey = new HashMap<>();
        for (RealmObject o : reuse ? previous : Collections.<RealmObject>emptyList()) {
            Field key = meta(o.getClass()).key;
            if (key != null) {
                byKey.put(Arrays.asList(o.getClass(), get(key, o)), o);
            }
        }
        Map<Class<?>, List<RealmObject>> fresh = new LinkedHashMap<>();
        Map<RealmObject, JsonObject> rows = new IdentityHashMap<>();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("classes").entrySet()) {
            Class<?> type = unchecked(() -> Class.forName(e.getKey(), false, LocalStore.class.getClassLoader()));
            Field key = meta(type).key;
            List<RealmObject> list = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonObject().getAsJsonArray("objects")) {
                JsonElement id = key == null ? null : row.getAsJsonObject().get(key.getName());
                Object pk = id == null ? null : GSON.fromJson(id, key.getGenericType());
                RealmObject o = byKey.get(Arrays.asList(type, pk));
                o = o != null ? o : allocate(type);
                list.add(o);
                rows.put(o, row.getAsJsonObject());
            }
            fresh.put(type, list);
        }
        previous.forEach(o -> o.deleted = true);
        for (List<RealmObject> list : fresh.values()) {
            for (RealmObject o : list) {
                fill(o, rows.get(o), fresh);
                o.realm = realm;
                o.deleted = false;
                linkBack(o, meta(o.getClass()));
            }
        }
        objects.clear();
        objects.putAll(fresh);
        removed.clear();
    }

    private static void fill(RealmObject o, JsonObject row, Map<Class<?>, List<RealmObject>> fresh) {
        for (Field f : meta(o.getClass()).stored) {
            JsonElement value = row.get(f.getName());
            Object v;
            if (value == null || value.isJsonNull()) {
                // a field the file does not have keeps its value, except that lists start empty
                if (value == null && RealmList.class.isAssignableFrom(f.getType())) {
                    set(f, o, new RealmList<>());
                } else if (value != null && !f.getType().isPrimitive()) {
                    set(f, o, null);
                }
                continue;
            } else if (isModel(f.getType())) {
                v = at(fresh.get(f.getType()), value.getAsInt());
            } else if (RealmList.class.isAssignableFrom(f.getType()) && isModel(elementType(f))) {
                RealmList<Object> links = new RealmList<>();
                for (JsonElement i : value.getAsJsonArray()) {
                    links.add(at(fresh.get(elementType(f)), i.getAsInt()));
                }
                links.removeIf(Objects::isNull);
                v = links;
            } else {
                v = GSON.fromJson(value, f.getGenericType());
            }
            set(f, o, v);
        }
    }

    private static Object at(List<RealmObject> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /** Fills each backlink field with live results over the objects that link to o. */
    private void linkBack(RealmObject o, Meta meta) {
        for (Field f : meta.backlinks) {
            Class<?> source = elementType(f);
            String name = f.getAnnotation(LinkingObjects.class).value();
            set(f, o, new RealmResults<>(o.realm, () -> linking(source, name, o)));
        }
    }

    private synchronized List<Object> linking(Class<?> source, String fieldName, RealmObject target) {
        List<Object> result = new ArrayList<>();
        for (RealmObject x : objects.getOrDefault(source, Collections.emptyList())) {
            Object v = read(x, fieldName);
            if (v == target || (v instanceof List && ((List<?>) v).stream().anyMatch(item -> item == target))) {
                result.add(x);
            }
        }
        return result;
    }

    /** A copy of o and of all it links to, not managed; an object reached twice is copied once. */
    static Object detach(Object o, Map<Object, Object> copies) {
        if (!(o instanceof RealmObject) || copies.containsKey(o)) {
            return copies.getOrDefault(o, o);
        }
        RealmObject copy = allocate(o.getClass());
        copies.put(o, copy);
        for (Field f : meta(o.getClass()).stored) {
            Object v = get(f, o);
            if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                ((List<?>) v).forEach(item -> list.add(detach(item, copies)));
                v = list;
            }
            set(f, copy, detach(v, copies));
        }
        return copy;
    }

    /** The value of a model object's field, by name. */
    static Object read(Object o, String fieldName) {
        return get(field(o, fieldName), o);
    }

    static void write(Object o, String fieldName, Object value) {
        set(field(o, fieldName), o, value);
    }

    private static Field field(Object o, String fieldName) {
        Field f = meta(o.getClass()).byName.get(fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + o.getClass().getSimpleName());
        }
        return f;
    }

    private static Object get(Field f, Object o) {
        return unchecked(() -> f.get(o));
    }

    private static void set(Field f, Object o, Object value) {
        unchecked(() -> {
            f.set(o, value);
            return null;
        });
    }

    /** A new instance made without its constructor, which would run the models' id queries. */
    private static RealmObject allocate(Class<?> type) {
        return unchecked(() -> {
            Class<?> unsafe = Class.forName("sun.misc.Unsafe");
            Field instance = unsafe.getDeclaredField("theUnsafe");
            instance.setAccessible(true);
            return (RealmObject) unsafe.getMethod("allocateInstance", Class.class).invoke(instance.get(null), type);
        });
    }

    private interface Action<T> {
        T run() throws Exception;
    }

    /** Runs an action whose checked exceptions (I/O, reflection) are faults here. */
    private static <T> T unchecked(Action<T> action) {
        try {
            return action.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isModel(Class<?> type) {
        return type != null && RealmModel.class.isAssignableFrom(type);
    }

    private static Class<?> elementType(Field f) {
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
            return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }

    /** The fields of a model class: stored ones (all but @Ignore and backlinks), backlinks, key. */
    private static final class Meta {
        final List<Field> stored = new ArrayList<>();
        final List<Field> backlinks = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field key;
    }

    private static Meta meta(Class<?> type) {
        Meta meta = METAS.get(type);
        if (meta != null) {
            return meta;
        }
        meta = new Meta();
        for (Class<?> k = type; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                meta.byName.putIfAbsent(f.getName(), f);
                if (f.isAnnotationPresent(LinkingObjects.class)) {
                    meta.backlinks.add(f);
                } else if (!f.isAnnotationPresent(Ignore.class)) {
                    meta.stored.add(f);
                }
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    meta.key = f;
                }
            }
        }
        METAS.put(type, meta);
        return meta;
    }
}
