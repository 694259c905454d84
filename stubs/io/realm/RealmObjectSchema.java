// Stand-in for Realm (io.realm): the library is served, but its native engine does not load on a
// desktop JVM, so this small replacement keeps the objects in memory and in a JSON file instead.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One class of a file: its field names and its stored objects. Adding a field gives every object
 * its default (0 or false for primitives, null otherwise, an empty list for a list field).
 */
public class RealmObjectSchema {
    private final String className;
    private final JsonArray fields;
    private final JsonArray objects;

    RealmObjectSchema(String className, JsonObject table) {
        this.className = className;
        fields = table.getAsJsonArray("fields");
        objects = table.getAsJsonArray("objects");
    }

    public boolean hasField(String fieldName) {
        return fields.contains(new JsonPrimitive(fieldName));
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        JsonElement value = JsonNull.INSTANCE;
        if (fieldType == boolean.class) {
            value = new JsonPrimitive(false);
        } else if (fieldType.isPrimitive()) {
            value = new JsonPrimitive(0);
        }
        return add(fieldName, value);
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> elementType) {
        return add(fieldName, new JsonArray());
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalStateException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        fields.remove(new JsonPrimitive(fieldName));
        for (JsonElement o : objects) {
            o.getAsJsonObject().remove(fieldName);
        }
        return this;
    }

    private RealmObjectSchema add(String fieldName, JsonElement value) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.add(fieldName);
        for (JsonElement o : objects) {
            o.getAsJsonObject().add(fieldName, value.deepCopy());
        }
        return this;
    }
}
