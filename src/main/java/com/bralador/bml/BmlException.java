package com.bralador.bml;

/**
 * BmlException is thrown for errors detected in the Lexer, Parser and
 * Writer parts of the BML
 */
public class BmlException extends RuntimeException {

    /**
     * Changing this id breaks deserializing instances written with the old value.
     */
    private static final long serialVersionUID = -6489809648092454681L;

    public BmlException(String msg) {
        super(msg);
    }
    public BmlException(String msg, Exception e) {
        super(msg, e);
    }
}
