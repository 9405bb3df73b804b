/*
 * Checked exception that carries nothing beyond the message from its constructor.
 */
package com.quarono.exception;

public class SrcNullException extends Exception {

    public SrcNullException(String msg) {
        super(msg);
    }
}
