/*
 * Turns a JSON document's ParlorMilkingParameters object into one flat map of UserParameter values
 * keyed by parameter name. parse requires the four group objects alfadastParam,
 * mpcConfigurationParam, milkingParam and highMilkFlowData, and fails with ThorParameterException
 * if any is absent. It then flattens each group's members through parseParams, which chooses the
 * value type from the JSON primitive. Five optional top-level members follow, each with a fixed
 * type. Group names do not appear in the keys, so a name repeated across groups or at top level
 * keeps only its last value.
 */
package com.bralador.thor.parsers;

import com.bralador.thor.parameters.UserParameter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserParameterJsonParser implements IUserParameterParser
{
    /**
     * parse reads one top-level JSON value from this reader.
     */
    private final JsonReader reader;

    public UserParameterJsonParser(final JsonReader reader){

        this.reader = reader;
    }

    //expects json with structure:
    //ParlorMilkingParameters.<param group>.<param name> and ParlorMilkingParameters.<param name>
    @Override
    public Map<String,UserParameter> parse() throws ThorParameterException {

        final Map<String,UserParameter> parameters = new HashMap<>();

        final JsonParser jsonParser = new JsonParser();
        final JsonElement jsonElement = jsonParser.parse(reader);
        // The top-level value must be a JSON object; a missing ParlorMilkingParameters member
        // yields null and is rejected below.
        final JsonObject parlorMilkingParameters = jsonElement.getAsJsonObject().getAsJsonObject("ParlorMilkingParameters");

        if(parlorMilkingParameters == null)
            throw new ThorParameterException("Missing ParlorMilkingParameters");

        final JsonObject alfadastParams = parlorMilkingParameters.getAsJsonObject("alfadastParam");
        final JsonObject mpcConfigurationParams = parlorMilkingParameters.getAsJsonObject("mpcConfigurationParam");
        final JsonObject milkingParams = parlorMilkingParameters.getAsJsonObject("milkingParam");
        final JsonObject highMilkFlowData = parlorMilkingParameters.getAsJsonObject("highMilkFlowData");

        // All four groups are checked before any is parsed, so a missing group fails before any
        // parameter is built.
        if(alfadastParams == null)
            throw new ThorParameterException("Missing alfadastParm");

        if(mpcConfigurationParams == null)
            throw new ThorParameterException("Missing mpcConfigurationParamParams");

        if(milkingParams == null)
            throw new ThorParameterException("Missing milkingParams");

        if(highMilkFlowData == null)
            throw new ThorParameterException("Missing highMilkFlowData");


        final Set<Map.Entry<String, JsonElement>> alfadastParamsEntrys = alfadastParams.entrySet();
        final Set<Map.Entry<String, JsonElement>> mpcConfigurationParamsEntrys = mpcConfigurationParams.entrySet();
        final Set<Map.Entry<String, JsonElement>> milkingParamsEntrys = milkingParams.entrySet();
        final Set<Map.Entry<String, JsonElement>> highMilkFlowDataEntrys = highMilkFlowData.entrySet();

        // Order matters: a name present in several groups ends up with the value from the last of
        // these calls, e.g. highMilkFlowData overrides milkingParam.
        parseParams(alfadastParamsEntrys, parameters);
        parseParams(mpcConfigurationParamsEntrys, parameters);
        parseParams(milkingParamsEntrys, parameters);
        parseParams(highMilkFlowDataEntrys, parameters);

        // These sit directly under ParlorMilkingParameters; any that are absent are left out of
        // the map.
        final JsonPrimitive highVacuumDelay = parlorMilkingParameters.getAsJsonPrimitive("highVacuumDelay");
        final JsonPrimitive comfortStart = parlorMilkingParameters.getAsJsonPrimitive("comfortStart");
        final JsonPrimitive milkMeterType = parlorMilkingParameters.getAsJsonPrimitive("milkMeterType");
        final JsonPrimitive mpcDisplayMode = parlorMilkingParameters.getAsJsonPrimitive("mpcDisplayMode");
        final JsonPrimitive parlorType = parlorMilkingParameters.getAsJsonPrimitive("parlorType");


        // Types are fixed per name rather than taken from the JSON: highVacuumDelay as double,
        // comfortStart as boolean and the other three as strings. These puts run after the groups,
        // so they replace any group entry with the same name.
        if(highVacuumDelay != null)
            parameters.put("highVacuumDelay",
                    new UserParameter<>("highVacuumDelay", highVacuumDelay.getAsDouble()));
        if(comfortStart != null)
            parameters.put("comfortStart",
                new UserParameter<>("comfortStart", comfortStart.getAsBoolean()));
        if(milkMeterType != null)
                parameters.put("milkMeterType",
                new UserParameter<>("milkMeterType", milkMeterType.getAsString()));
        if(mpcDisplayMode != null)
                parameters.put("mpcDisplayMode",
                new UserParameter<>("mpcDisplayMode", mpcDisplayMode.getAsString()));
        if(parlorType != null)
                parameters.put("parlorType",
                new UserParameter<>("parlorType", parlorType.getAsString()));

        return parameters;

    }

    /**
     * Adds one UserParameter per member, typed by its JSON primitive: boolean, string, or number
     * converted to double, so 3 becomes 3.0.
     */
    private void parseParams(final Set<Map.Entry<String, JsonElement>> paramsEntrys,
                             final Map<String,UserParameter> parameters){
        for (final Map.Entry<String, JsonElement> paramsEntry : paramsEntrys) {

            // Every member value must be a primitive; a nested object, an array or a JSON null
            // makes this call throw instead of being skipped.
            final JsonPrimitive jsonPrimitive = paramsEntry.getValue().getAsJsonPrimitive();

            if(jsonPrimitive.isBoolean())
                parameters.put(paramsEntry.getKey(),
                        new UserParameter<>(paramsEntry.getKey(), jsonPrimitive.getAsBoolean()));
            else if(jsonPrimitive.isString())
                parameters.put(paramsEntry.getKey(),
                        new UserParameter<>(paramsEntry.getKey(), jsonPrimitive.getAsString()));
            else if(jsonPrimitive.isNumber())
                parameters.put(paramsEntry.getKey(),
                        new UserParameter<>(paramsEntry.getKey(), jsonPrimitive.getAsDouble()));

        }
    }
}
