/*
 * Subclass of ThorApplicationParameters that copies another instance's parameter maps, product
 * code and versions into itself, and overrides the getters to return those copies. Keys containing
 * "&" are kept apart: setParameter and removeParam send them to markedParameters, so they never
 * reach the inherited parameters map. The static safeBuild factories check product code and
 * version first, then wrap what the base builders return, giving null when the stream is null.
 * setDefaultValidParametersToParameters fills in missing parameters from validParameters.
 */
package com.bralador.javacomm.bt.wrapers;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parameters.ThorAppParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThorApplicationParametersWrapper extends ThorApplicationParameters implements Serializable {

    public static final String NON_DEVICE_KEY_MARKUP_SIGN = "&";

    /**
     * These placeholders stay in place when the protected no-argument constructor is used; only
     * the copy constructor replaces them.
     */
    private String productCode1 = "null";
    private int paramVersion1 = -1;
    private int compatibilityVersion1 = -1;

    private HashMap<String,Integer> markedParameters = new HashMap<String, Integer>();

    public static ThorApplicationParametersWrapper safeBuildAllDefault(String productCode, String version, InputStream params) throws ThorParameterException {
        checkProductCodeAndSoftwareVersion(productCode, version);
        // Validation runs before the null check, so an empty product code throws even when params
        // is null.
        return params != null ? new ThorApplicationParametersWrapper(buildAllDefault(productCode, version, params)) : null;
    }

    @Override
    public Iterator<ThorAppParameter> iterator() {
        return super.iterator();
    }

    public static ThorApplicationParametersWrapper safeBuildEmpty(String productCode, String version, InputStream params) throws ThorParameterException {
        checkProductCodeAndSoftwareVersion(productCode, version);
        return params != null ? new ThorApplicationParametersWrapper(buildEmpty(productCode, version, params)) : null;
    }

    private static void checkProductCodeAndSoftwareVersion(String productCode, String version) throws ThorParameterException {
        if(productCode == null || productCode.isEmpty() || version == null || version.isEmpty()){
            throw new ThorParameterException("Product code or softwareVersion is null or empty");
        }
    }

    protected ThorApplicationParametersWrapper()
    {
        super();
    }

    public ThorApplicationParametersWrapper(ThorApplicationParameters params)
    {
        super();
        for( Map.Entry<String, ThorAppParameter> entry : params.getParameters().entrySet() )
        {
            // The same ThorAppParameter objects are put into this map, so the source and the
            // wrapper share them.
            parameters.put( entry.getKey(), entry.getValue() );
        }
        // Any failure while reading valid parameters is printed and swallowed, so construction
        // continues with validParameters partly or wholly empty.
        try {
            for (Map.Entry<String, ThorAppParameter> entry : params.getValidParameters().entrySet()) {
                validParameters.put(entry.getKey(), entry.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // These values are captured here because the overriding getters below return only these
        // fields.
        productCode1 = params.getProductCode();
        paramVersion1 = params.getParamVersion();
        compatibilityVersion1 = params.getCompabilityVersion();
    }

    @Override
    public int getParamVersion() {
        return paramVersion1;
    }

    @Override
    public int getCompabilityVersion() {
        return compatibilityVersion1;
    }

    @Override
    public String getProductCode() {
        return productCode1;
    }

    @Override
    public void setParameter(String parameter, Integer value)
            throws ThorParameterException {
        // The "&" may appear anywhere in the key, so "a&b" goes to the marked map without the
        // validation that super.setParameter may apply.
        if(parameter.contains(NON_DEVICE_KEY_MARKUP_SIGN)){
            markedParameters.put(parameter,value);
        }else {
            super.setParameter(parameter, value);
        }
    }

    public void removeParam(String parameter){
        if(parameter.contains(NON_DEVICE_KEY_MARKUP_SIGN)){
            markedParameters.remove(parameter);
        }else{
            // Unmarked keys are removed straight from the inherited map.
            parameters.remove(parameter);
        }
    }

    public void setDefaultValidParametersToParameters()
    {
        for(String key : validParameters.keySet())
        {
            // Existing entries win, and only keys that are absent take the default from
            // validParameters.
            if(!parameters.containsKey(key))
            {
                parameters.put(key,validParameters.get(key));
            }
        }
    }

    public boolean parameterContainsKey(String key)
    {
        return parameters.containsKey(key);
    }

    public HashMap<String, Integer> getMarkedParameters()
    {
        // Returns the live map, so changes made by the caller change this wrapper.
        return markedParameters;
    }

    public void clearParams(){
        // Only the device parameters are cleared; marked and valid parameters stay as they are.
        this.parameters.clear();
    }
}
