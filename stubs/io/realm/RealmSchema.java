// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

/** The classes held in a file, looked up by simple class name as Realm names them. */
public class RealmSchema {
    private final JsonObject classes;

    RealmSchema(JsonObject classes) {
        this.classes = classes;
    }

    public RealmObjectSchema get(String className) {
        for (Map.Entry<String, JsonElement> e : classes.entrySet()) {
            String name = e.getKey();
            if (name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                return new RealmObjectSchema(name, e.getValue().getAsJsonObject());
            }
        }
        return null;
    }
}
