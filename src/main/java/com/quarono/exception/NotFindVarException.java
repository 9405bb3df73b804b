/*
 * Checked exception holding just a message passed to its single constructor.
 */
package com.quarono.exception;

public class NotFindVarException extends Exception {
    public NotFindVarException(String msg) {
        super(msg);
    }
}
