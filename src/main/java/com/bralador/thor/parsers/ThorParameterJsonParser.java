/*
 * Reads a JSON parameter description from a character stream and turns the param_usage entries of
 * one product under "sw" into ThorAppParameter objects keyed by parameter name. Each parse method
 * first fixes a version cap, either from the release entry matching a software version or from the
 * top-level latest_param_version, and then hands the entries to parseParameters. That method drops
 * entries above the cap and merges repeated names. The cap and the compatibility version stay in
 * fields, so their getters report the most recent parse. The first parse reads the document from
 * the reader, so use one instance per stream.
 */
package com.bralador.thor.parsers;

import com.bralador.thor.parameters.ThorAppParameter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ThorParameterJsonParser implements IThorParameterParser
{
    /**
     * Read by whichever parse method is called; nothing in this class closes it.
     */
    private final InputStreamReader reader;
    /**
     * Version cap of the most recent parse: the matched release's param_version or
     * latest_param_version; 0 on a fresh instance.
     */
    private int parsedVersion;
    /**
     * Set only by the two-argument parse, and only when param_compability_version is present;
     * otherwise it keeps its earlier value, 0 on a fresh instance.
     */
    private int parsedCompabilityVersion;

    public ThorParameterJsonParser(final InputStreamReader reader)
    {

        this.reader = reader;
    }

    //expects json with structure:
    //sw.<productcode>.release, sw.<productcode>.param_usage
    //and optionally sw.<productcode>.param_compability_version
    @Override
    public Map<String,ThorAppParameter> parse(final String productCode, final String softwareVersion) throws ThorParameterException {
        final Map<String,ThorAppParameter> parameters = new HashMap<>();

        final JsonReader jsonReader = new JsonReader(reader);
        // The top-level JSON value must be an object; Gson's getAsJsonObject throws for anything
        // else.
        final JsonObject jsonObject = new JsonParser().parse(jsonReader).getAsJsonObject();

        final JsonObject sw = jsonObject.getAsJsonObject("sw");
        if (sw == null) {
            throw new ThorParameterException("Missing sw parameter in json");
        }

        // Product codes are member names under sw, so the lookup is an exact, case-sensitive
        // match.
        final JsonObject productCodeNode = sw.getAsJsonObject(productCode);
        if (productCodeNode == null) {
            throw new ThorParameterException("Product code " + productCode + " not found thor parameter description");
        }

        final JsonArray releaseArray = productCodeNode.getAsJsonArray("release");
        if (releaseArray == null){
            throw new ThorParameterException("Missing release parameter in json");
        }
        // The release lookup runs before param_usage is read, so an unknown software version fails
        // even when the product has parameters.
        parsedVersion = findParamVersion(softwareVersion, releaseArray);

        final JsonElement paramCompabilityVersion = productCodeNode.get("param_compability_version");
        if(paramCompabilityVersion != null)
            parsedCompabilityVersion = paramCompabilityVersion.getAsInt();

        final JsonArray param_usage = productCodeNode.getAsJsonArray("param_usage");
        if (param_usage == null){
            throw new ThorParameterException("Missing param_usage parameter in json");
        }

        //decode all params whose version is less or equal the parameter version of the given softwareVersion
        parseParameters(parameters, param_usage, parsedVersion);

        return parameters;
    }

    //expects json with structure:
    //sw.<productcode>.param_usage and latest_param_version
    @Override
    public Map<String,ThorAppParameter> parse(final String productCode) throws ThorParameterException {
        final Map<String,ThorAppParameter> parameters = new HashMap<>();

        final JsonParser jsonParser = new JsonParser();
        final JsonElement jsonElement = jsonParser.parse(new JsonReader(reader));
        // Here the cap is the document-wide latest_param_version rather than a release's value, so
        // every entry up to that version is kept and no compatibility version is read.
        parsedVersion = jsonElement.getAsJsonObject().get("latest_param_version").getAsInt();

        final JsonObject sw = jsonElement.getAsJsonObject().getAsJsonObject("sw");
        if (sw == null) {
            throw new ThorParameterException("Missing sw parameter in json");
        }

        final JsonObject productCodeNode = sw.getAsJsonObject(productCode);
        if (productCodeNode == null) {
            throw new ThorParameterException("Product code " + productCode + " not found thor parameter description");
        }

        final JsonArray param_usage = productCodeNode.getAsJsonArray("param_usage");
        if (param_usage == null){
            throw new ThorParameterException("Missing param_usage parameter in json");
        }
        parseParameters(parameters, param_usage, parsedVersion);

        return parameters;
    }


    /**
     * The productCode argument is ignored; the result is the cap from the last parse, whatever
     * product that was.
     */
    @Override
    public int getParameterVersion(final String productCode){
        return parsedVersion;
    }

    public int getCompabilityVersion(){
        return parsedCompabilityVersion;
    }

    /**
     * Scans the releases in array order and returns the param_version of the first one whose
     * version string equals softwareVersion exactly; e.g. releases [{version "1.2", param_version
     * 3}, {version "1.3", param_version 5}] looked up with "1.3" give 5.
     */
    private int findParamVersion(final String softwareVersion, final JsonArray releaseArray) throws ThorParameterException
    {
        int parameterVersion = -1;
        final Gson gson = new Gson();

        for(final JsonElement element : releaseArray) {
            final SoftwareRelease release = gson.fromJson(element, SoftwareRelease.class);
            if (release.version().equals(softwareVersion)){
                parameterVersion=release.paramVersion();
                break;
            }
        }

        // -1 doubles as the not-found marker, so a release whose param_version is itself -1 is
        // also reported as missing.
        if (parameterVersion== -1){
            throw new ThorParameterException(String.format("Missing software version %s in json", softwareVersion));
        }

        return parameterVersion;
    }

    /**
     * Fills the given map from the param_usage entries whose version is at most parameterVersion,
     * skipping null entries and entries without a key. With cap 5 and entries for key "a" at
     * versions 2, 4 and 7: version 2 is stored, version 4 updates that stored object in place, and
     * version 7 is dropped by the cap.
     */
    private void parseParameters(final Map<String, ThorAppParameter> parameters, final JsonArray json, final int parameterVersion) throws ThorParameterException {

        final Gson gson = new Gson();

        for(final JsonElement element : json) {
            final ThorParameter parameter = gson.fromJson(element, ThorParameter.class);
            if(parameter != null && (parameter.name() != null) && !(parameter.version() > parameterVersion)) {
                // Built before the merge check, so the same object serves both the in-place update
                // and the put.
                final ThorAppParameter newThorAppParameter = new ThorAppParameter(parameter.name(), parameter.index(), parameter.min(),
                        parameter.max(),parameter.defValue(), parameter.version());
                // A later entry with a higher version updates the stored object in place.
                // A new name, or an entry with an equal version, stores the new object, so among
                // equal versions the last one in the array wins; a lower version is ignored.
                if(parameters.containsKey(parameter.name()) && parameters.get(parameter.name()).version()
                        < parameter.version()){
                    parameters.get(parameter.name()).update(newThorAppParameter);
                }else if(!parameters.containsKey(parameter.name())
                        || parameters.get(parameter.name()).version() <= parameter.version()){
                    parameters.put(parameter.name(), newThorAppParameter);
                }
            }
        }
    }

    /**
     * Gson target for one param_usage entry; fields are filled from JSON members of the same name,
     * so key carries the parameter name and def the default value.
     */
    private class ThorParameter{
        private Integer index = null;
        private Integer version = null;
        private Integer min = null;
        private Integer max = null;
        private Integer def = null;
        private Integer is_usage_removed = null;
        private String key = null;

        public String toString(){
            return "index=" + index + ", version=" + version + ", is_usage_removed=" + is_usage_removed +
                    ", min=" + min + ", max=" + max + ", def=" + def  + ", key=" + key;
        }

        public String name() {
            return key;
        }

        public Integer min() {
            return min;
        }

        public Integer max() {
            return max;
        }

        public Integer defValue() {
            return def;
        }

        public Integer version() {
            return version;
        }

        public Integer index() {
            return index;
        }

    }

    /**
     * Gson target for one element of the release array; version is the software version string
     * that findParamVersion compares.
     */
    private class SoftwareRelease
    {
        private int param_version;
        private int date;
        private String version = null;

        public String toString()
        {
            // date is read as seconds since the epoch and scaled to milliseconds for Date; the
            // long cast keeps the multiplication from overflowing int.
            return "paramVersion=" + param_version + ", date=" + new Date((long)date * 1000)+
                    ", softwareVersion=" + version;
        }

        public int paramVersion()
        {
            return param_version;
        }
        public String version(){ return version;}
    }
}
