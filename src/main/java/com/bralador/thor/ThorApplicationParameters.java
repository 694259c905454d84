/*
 * Holds the Thor parameter set for one product code. validParameters has every parameter that the
 * thor_param.json definition allows, and parameters has the subset chosen for output, which is
 * what iteration walks. The factories parse the definition with ThorParameterJsonParser and also
 * record the parameter and compatibility versions. buildAllDefault then copies every valid entry
 * into parameters, while buildEmpty leaves it empty for setParameter to fill. Both maps can hold
 * the same ThorAppParameter objects, so a value set through one map shows in the other.
 */
package com.bralador.thor;

import com.bralador.thor.parameters.ThorAppParameter;
import com.bralador.thor.parsers.ThorParameterException;
import com.bralador.thor.parsers.ThorParameterJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThorApplicationParameters implements Iterable<ThorAppParameter> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThorApplicationParameters.class);

    /**
     * The parameters chosen for output. Iteration and isComplete read this map.
     */
    protected Map<String, ThorAppParameter> parameters;
    /**
     * Every parameter the definition allows for this product, keyed by name.
     */
    protected Map<String, ThorAppParameter> validParameters;

    private int parameterVersion;
    private int compabilityVersion;
    private String productCode;

    protected ThorApplicationParameters() {
        parameters = new HashMap<>();
        validParameters = new HashMap<>();
    }

    public static ThorApplicationParameters buildAllDefault(String productCode, String swVersion) throws ThorParameterException {
        ThorApplicationParameters thorParams = buildEmpty(productCode, swVersion);
        // putAll copies references, so the two maps share their entries and isComplete is true
        // straight afterwards.
        thorParams.parameters.putAll(thorParams.validParameters);
        return thorParams;
    }

    public static ThorApplicationParameters buildAllDefault(String productCode, String swVersion, InputStream jsonParamStream) throws ThorParameterException {
        ThorApplicationParameters thorParams = buildEmpty(productCode, swVersion, jsonParamStream);
        thorParams.parameters.putAll(thorParams.validParameters);
        return thorParams;
    }

    public static ThorApplicationParameters buildEmpty(String productCode, String swVersion) throws ThorParameterException {
        ThorApplicationParameters thorParams = new ThorApplicationParameters();

        // The definition is loaded through the context class loader, so thor_param.json must be on
        // the classpath. A missing resource gives null, which fails when the reader is built.
        InputStream jsonParamStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("thor_param.json");
        try {
            ThorParameterJsonParser jsonParser = new ThorParameterJsonParser(new InputStreamReader(jsonParamStream));

            thorParams.validParameters = jsonParser.parse(productCode, swVersion);
            thorParams.parameterVersion = jsonParser.getParameterVersion(productCode);
            thorParams.compabilityVersion = jsonParser.getCompabilityVersion();
            thorParams.productCode = productCode;
        } finally {
            // This runs even when parsing throws, and closeQuietly also accepts a null stream.
            closeQuietly(jsonParamStream);
        }

        return thorParams;
    }

    public static ThorApplicationParameters buildEmpty(String productCode) throws ThorParameterException {
        ThorApplicationParameters thorParams = new ThorApplicationParameters();

        InputStream jsonParamStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("thor_param.json");
        try {
            ThorParameterJsonParser jsonParser = new ThorParameterJsonParser(new InputStreamReader(jsonParamStream));

            // Unlike the two-argument overload, this one passes no software version to the parser.
            thorParams.validParameters = jsonParser.parse(productCode);
            thorParams.parameterVersion = jsonParser.getParameterVersion(productCode);
            thorParams.compabilityVersion = jsonParser.getCompabilityVersion();
            thorParams.productCode = productCode;
        } finally {
            closeQuietly(jsonParamStream);
        }

        return thorParams;
    }

    /**
     * Logs instead of throwing, so a failure to close cannot hide the parse result or an exception
     * that is already being thrown.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LOGGER.warn("Could not close thor_param.json stream", e);
        }
    }

    public static ThorApplicationParameters buildEmpty(String productCode, String swVersion, InputStream jsonParamStream) throws ThorParameterException {
        ThorApplicationParameters thorParams = new ThorApplicationParameters();
        // The caller's stream is read here but not closed, so the caller keeps ownership of it.
        ThorParameterJsonParser jsonParser = new ThorParameterJsonParser(new InputStreamReader(jsonParamStream));

        thorParams.validParameters = jsonParser.parse(productCode, swVersion);
        thorParams.parameterVersion = jsonParser.getParameterVersion(productCode);
        thorParams.compabilityVersion = jsonParser.getCompabilityVersion();
        thorParams.productCode = productCode;

        return thorParams;
    }

    /**
     * A key already in parameters is updated in place. A key found only in validParameters is
     * updated and moved into parameters. An unknown key is only logged at info level, so the
     * caller gets no error and both maps stay unchanged.
     */
    public void setParameter(String key, Integer value) throws ThorParameterException {
        ThorAppParameter param;
        if (parameters.containsKey(key)) {
            param = parameters.get(key);
            param.setValue(value);
        } else if (validParameters.containsKey(key)) {
            param = validParameters.get(key);
            param.setValue(value);
            // The same object is stored in both maps, so validParameters also sees the new value.
            parameters.put(key, param);
        } else {
            LOGGER.info("Thor parameter {} not present for {} with parameter version {}", key, getProductCode(), getParamVersion());
        }
    }

    /**
     * Returns the live map, so changes made by the caller alter this set.
     */
    public Map<String, ThorAppParameter> getParameters() {
        return parameters;
    }

    public Map<String, ThorAppParameter> getValidParameters() {
        return validParameters;
    }

    @Override
    public Iterator<ThorAppParameter> iterator() {
        // Yields only the chosen parameters, not valid ones that were never set.
        return parameters.values().iterator();
    }

    public int getParamVersion() {
        return parameterVersion;
    }

    public int getCompabilityVersion() {
        return compabilityVersion;
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * For a valid key that was never set, returns the defined default. Only keys unknown to the
     * definition throw.
     */
    public ThorAppParameter getParameter(String parameterKey) throws ThorParameterException {
        if (parameters.containsKey(parameterKey)) {
            return parameters.get(parameterKey);
        } else if (validParameters.containsKey(parameterKey)) {
            return validParameters.get(parameterKey);
        } else {
            throw new ThorParameterException("Unknown parameter " + parameterKey);
        }
    }

    /**
     * True once every valid key has been chosen. If validParameters is empty it is true straight
     * away.
     */
    public boolean isComplete() {
        return parameters.keySet().containsAll(validParameters.keySet());
    }
}
