package com.renrero.lib.errors;

/**
 * Denotes an exception in the library.
 */
public class LibException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The message goes to Exception unchanged, so it may be null.
     */
    public LibException(String message) {
        super(message);
    }
}
