/*
 * Checked exception whose only content is the message given at construction.
 */
package com.quarono.exception;

public class NoteException extends Exception {

    public NoteException(String msg) {
        super(msg);
    }
}
