/*
 * Holds user parameter values keyed by name. They are filled either by parsing JSON with
 * UserParameterJsonParser, from a file path, a string or a caller's JsonReader, or through the
 * setParameter overloads. ThorParameterLogic checks these names against each converter's inputs,
 * so a key must exactly match the name a converter expects. Each setParameter replaces any
 * existing entry with the same name.
 */
package com.bralador.thor;

import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;
import com.bralador.thor.parsers.UserParameterJsonParser;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserParameters implements Iterable<UserParameter> {

    private Map<String, UserParameter> parameters;

    protected UserParameters() {
        parameters = new HashMap<>();
    }

    public static UserParameters fromJson(String filePath) throws ThorParameterException {
        UserParameters newParams = new UserParameters();
        // Closing the JsonReader also closes the file stream. The path is relative to the working
        // directory.
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(filePath)))) {
            newParams.parameters = UserParameters.parse(reader);
            return newParams;
        } catch (FileNotFoundException e) {
            // Both kinds of I/O failure are wrapped, so callers only ever see
            // ThorParameterException.
            throw new ThorParameterException(e);
        } catch (IOException e) {
            throw new ThorParameterException(e);
        }
    }

    public static UserParameters fromJsonString(String jsonString) throws ThorParameterException {
        UserParameters newParams = new UserParameters();
        newParams.parameters = UserParameters.parse(new JsonReader(new StringReader(jsonString)));
        return newParams;
    }

    /**
     * The caller's reader is read but not closed.
     */
    public static UserParameters fromJsonReader(JsonReader jsonReader) throws ThorParameterException {
        UserParameters newParams = new UserParameters();
        newParams.parameters = UserParameters.parse(jsonReader);
        return newParams;
    }

    public static UserParameters createEmpty() {
        return new UserParameters();
    }

    public void setParameter(UserParameter param) {
        // Stored under the parameter's own name, so a later parameter with the same name replaces
        // this one.
        parameters.put(param.name(), param);
    }

    public void setParameter(String key, Double value) {
        parameters.put(key, new UserParameter<>(key, value));
    }

    public void setParameter(String key, String value) {
        parameters.put(key, new UserParameter<>(key, value));
    }

    public void setParameter(String key, Boolean value) {
        parameters.put(key, new UserParameter<>(key, value));
    }

    /**
     * The cast is unchecked: T comes from the caller, and a type mismatch shows up as a
     * ClassCastException where the value is used, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> UserParameter<T> getParameter(String key) throws ThorParameterException {
        UserParameter<T> param = parameters.get(key);
        if (param != null) {
            return param;
        } else {
            throw new ThorParameterException("Could not find parameter " + key);
        }
    }

    /**
     * Returns the live map. Converters check its key set to decide which of them run.
     */
    public Map<String, UserParameter> getParameters() {
        return parameters;
    }

    @Override
    public Iterator<UserParameter> iterator() {
        return parameters.values().iterator();
    }

    private static Map<String, UserParameter> parse(JsonReader reader) throws ThorParameterException {
        UserParameterJsonParser jsonParser = new UserParameterJsonParser(reader);
        return jsonParser.parse();
    }
}
