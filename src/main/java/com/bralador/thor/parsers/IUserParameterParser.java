package com.bralador.thor.parsers;

import com.bralador.thor.parameters.UserParameter;

import java.util.Map;

/**
 * Returns user parameters keyed by name; failures surface as ThorParameterException.
 */
public interface IUserParameterParser
{
    /**
     * Parse UserParameter from the given resource
     */
    Map<String,UserParameter> parse() throws ThorParameterException;
}
