/*
 * Checked exception with no extra state; its constructor stores only a message.
 */
package com.quarono.exception;

public class JsonException extends Exception {
    public JsonException(String msg) {
        super(msg);
    }
}
