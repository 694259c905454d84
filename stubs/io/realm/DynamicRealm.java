// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import com.google.gson.JsonObject;

/** What a migration sees: the file's content by class, before it becomes objects. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(JsonObject classes) {
        schema = new RealmSchema(classes);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
