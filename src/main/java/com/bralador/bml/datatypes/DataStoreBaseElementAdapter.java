/*
 * Lets Gson write and read any DataStoreBase subclass through the base type. It wraps each store
 * as an object with a type field holding the class's simple name and a properties field holding
 * its serialised fields. Deserialising reverses this, turning the simple name back into a class
 * within this same package, so only classes in this package can be restored.
 */
package com.bralador.bml.datatypes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DataStoreBaseElementAdapter implements JsonSerializer<DataStoreBase>,
        JsonDeserializer<DataStoreBase> {
    /**
     * Package prefix joined to the stored simple name when resolving classes on the way back in,
     * e.g. DataStoreInt16 becomes com.bralador.bml.datatypes.DataStoreInt16.
     */
    private final String pkgName = DataStoreBase.class.getPackage().getName();

    @Override
    public JsonElement serialize(DataStoreBase src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject retValue = new JsonObject();
        String className = src.getClass().getSimpleName();
        retValue.add("type", new JsonPrimitive(className));
        // Serialises with the runtime class rather than the declared base type, so the properties
        // carry the subclass's own fields such as its data array.
        JsonElement elem = context.serialize(src, src.getClass() );
        retValue.add("properties", elem);
        return retValue;
    }

    @Override
    public DataStoreBase deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        String type = jsonObject.get("type").getAsString();
        JsonElement element = jsonObject.get("properties");
        try {
            // Concrete class is resolved by simple name within this package
            return context.deserialize(element, Class.forName(pkgName + "." +  type));
        }
        catch (ClassNotFoundException cnfe) {
            // A type name with no matching class in this package surfaces as a Gson parse error,
            // with the lookup failure as its cause.
            throw new JsonParseException("Unknown element type: " + type, cnfe);
        }
    }
}
