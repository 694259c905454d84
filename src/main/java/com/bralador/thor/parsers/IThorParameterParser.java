package com.bralador.thor.parsers;

import com.bralador.thor.parameters.ThorAppParameter;

import java.util.Map;

/**
 * Implementations return parameters keyed by name and report missing or malformed sections as
 * ThorParameterException rather than an empty map.
 */
public interface IThorParameterParser
{
    /**
     * Parse ThorAppParameters from the given resource
     * @param productCode is the product code under "sw"
     */
    Map<String,ThorAppParameter> parse(String productCode) throws ThorParameterException;

    /**
     * Parse ThorAppParameters from the given resource
     * @param productCode is the product code under "sw"
     * @param softwareVersion is the software release version to look up
     */
    Map<String,ThorAppParameter> parse(String productCode,String softwareVersion) throws ThorParameterException;

    /**
     * Get parameter release version
     */
    int getParameterVersion(String productCode);
}
