// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A filter over the objects of one class (or over a RealmResults). A field name may follow links,
 * as in "project.id".
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Supplier<List<E>> source;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        filters.add(o -> same(path(o, fieldName), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Object> byField = Comparator.comparing(o -> (Comparable) path(o, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this::evaluate);
    }

    public E findFirst() {
        List<E> result = evaluate();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    public Number max(String fieldName) {
        return max(evaluate(), fieldName);
    }

    private List<E> evaluate() {
        List<E> result = new ArrayList<>();
        for (E e : source.get()) {
            if (filters.stream().allMatch(f -> f.test(e))) {
                result.add(e);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    /** The highest value of a numeric field: a Long for whole numbers, or null when there is none. */
    static Number max(List<?> items, String fieldName) {
        Number max = null;
        for (Object o : items) {
            Object v = path(o, fieldName);
            if (v instanceof Number && (max == null || ((Number) v).doubleValue() > max.doubleValue())) {
                max = (Number) v;
            }
        }
        if (max instanceof Float || max instanceof Double) {
            return max.doubleValue();
        }
        return max == null ? null : max.longValue();
    }

    private static Object path(Object o, String fieldName) {
        for (String name : fieldName.split("\\.")) {
            if (o == null) {
                return null;
            }
            o = LocalStore.read(o, name);
        }
        return o;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
