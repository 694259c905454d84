// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

/** Marks a model class; RealmObject implements it. */
public interface RealmModel {
}
