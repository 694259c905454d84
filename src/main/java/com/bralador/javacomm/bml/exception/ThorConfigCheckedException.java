/*
 * Checked base exception for configuration errors; the no-argument form leaves the message null.
 */
package com.bralador.javacomm.bml.exception;

public class ThorConfigCheckedException extends Exception {
    public ThorConfigCheckedException() {
        super((String) null);
    }

    public ThorConfigCheckedException(String message) {
        super(message);
    }
}
