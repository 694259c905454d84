/*
 * Checked exception the Thor parsers throw when expected JSON nodes or a requested software
 * version are missing, optionally wrapping a cause.
 */
package com.bralador.thor.parsers;

public class ThorParameterException extends Exception
{
    public ThorParameterException(final String message)
    {
        super(message);
    }

    public ThorParameterException(final Throwable cause)
    {
        super(cause);
    }

    public ThorParameterException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
